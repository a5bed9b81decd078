/*
 * Deletes content-server documents by revision id over RIDC. The constructor chooses URL and
 * credentials once from AMBIENTE; with AMBIENTE fixed to "PRODUCCION", the production settings are
 * the ones used. Each borrarArchivos call then opens its own client and sends DELETE_DOC.
 */
package com.pelretra.wfr;

import oracle.stellent.ridc.IdcClient;
import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.IdcClientManager;
import oracle.stellent.ridc.IdcContext;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.serialize.HdaBinderSerializer;
import oracle.stellent.ridc.protocol.ServiceResponse;

public class BorrarArchivos {

	private static final String AMBIENTE = "PRODUCCION";
	public static final int DEFAULT_BUFFER_SIZE = 8192;

	/**
	 * Production server address; the system property wcc.idc.url overrides the default.
	 */
	private String produccion = System.getProperty("wcc.idc.url", "idc://10.55.193.175:4444");
	private String produccionUser = "weblogic";
	private String produccionPassword = "CHANGE_ME";
	
	private String desarrollo = "idc://10.55.150.103:4444";
	private String desarrolloUser = "weblogic";
	private String desarrolloPassword = "CHANGE_ME";
	
	private String url; 
	private String user;
	private String password;
	
	public BorrarArchivos() {
		if (AMBIENTE.equals("DESARROLLO")) {
			this.url = this.desarrollo;
			this.user = this.desarrolloUser;
			this.password = this.desarrolloPassword;
		} else {
			this.url = this.produccion;
			this.user = this.produccionUser;
			this.password = this.produccionPassword;
		}
	}
	
	/**
	 * Sends DELETE_DOC with only dID set and prints the id once the request returns. Client errors
	 * are printed and swallowed, so the caller receives no failure signal.
	 */
	public void borrarArchivos(String idDocumento) {				
		IdcClientManager manager = new IdcClientManager();
		IdcClient idcClient;
		
		try {	
			idcClient = manager.createClient(url);
			IdcContext userContext = new IdcContext(user, password);       		
			HdaBinderSerializer binderSerializer = new HdaBinderSerializer("UTF-8", idcClient.getDataFactory());

			DataBinder binder = idcClient.createBinder();
			binder.putLocal("IdcService", "DELETE_DOC");
			binder.putLocal("dID", idDocumento);			
			ServiceResponse response = idcClient.sendRequest(userContext, binder);
			
			System.out.println("Documento eliminado: " + idDocumento);
			response.close();
		} catch (IdcClientException e1) {
			e1.printStackTrace();
		}   
	}
	
}
