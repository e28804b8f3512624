package com.company.NetSDK;

import java.io.Serializable;

/**
 * Input holder; both strings stay null until the caller assigns them.
 */
public class SDK_IN_DOWNLOAD_REMOTE_FILE implements Serializable{
	public String pszFileDst;         // Ruta local — path completo del archivo en el PC
	public String pszFileName;        // Nombre del archivo de origen en la camara
}
