// Stands for the device SDK's disconnect callback: a logged-in device dropped the connection.
package com.company.NetSDK;

public interface CB_fDisConnect {
	void invoke(long loginID, String ip, int port);
}
