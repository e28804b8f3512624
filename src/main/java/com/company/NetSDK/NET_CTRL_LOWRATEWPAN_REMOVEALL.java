/*
 * Carries no fields, so the type itself is the whole request.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class NET_CTRL_LOWRATEWPAN_REMOVEALL implements Serializable{
   
    public NET_CTRL_LOWRATEWPAN_REMOVEALL()
    {
    }
}
