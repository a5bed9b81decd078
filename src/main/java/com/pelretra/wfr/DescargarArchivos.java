/*
 * Wraps three operations used by the batch driver: creating a local folder per lot, searching the
 * content server by reference and lot metadata, and downloading a revision's file into that
 * folder. The constructor fixes URL and credentials from AMBIENTE, and each operation opens its
 * own RIDC client. The operations are independent, except that descargaArchivos writes into the
 * path that crearFolder returns.
 */
package com.pelretra.wfr;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import oracle.stellent.ridc.IdcClient;
import oracle.stellent.ridc.IdcClientManager;
import oracle.stellent.ridc.IdcContext;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataObject;
import oracle.stellent.ridc.model.DataResultSet;
import oracle.stellent.ridc.model.serialize.HdaBinderSerializer;
import oracle.stellent.ridc.protocol.ServiceResponse;

public class DescargarArchivos {

	private static final String AMBIENTE = "PRODUCCION";
	public static final int DEFAULT_BUFFER_SIZE = 8192;

	//URL Produccion
	private String produccion = System.getProperty("wcc.idc.url", "idc://10.55.193.175:4444");
	private String produccionUser = "weblogic";
	private String produccionPassword = "CHANGE_ME";
	
	//URL Desarrollo
	private String desarrollo = "idc://10.55.150.103:4444";
	private String desarrolloUser = "weblogic";
	private String desarrolloPassword = "CHANGE_ME";
	
	private String url; 
	private String user;
	private String password;
	
	
	public DescargarArchivos() {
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
	 * Returns C:/tmp/ plus the lot name whether or not the directory existed or could be created;
	 * a failed mkdirs is only printed.
	 */
	public String crearFolder(String nombreLote) {
		String path = "C:/tmp/" + nombreLote;
		File directorio = new File(path);
		
		if(!directorio.exists()){
	        if(directorio.mkdirs()){
	            System.out.println("Directorio creado: " + path);
	        }else{
	            System.out.println("Error al crear directorio");
	        }
	    }
		
		return path;
	}

	/**
	 * Builds a QueryText that matches both metadata fields, requests up to 200 results and maps
	 * each row into a Documento. Any error is printed, and the list gathered so far is returned,
	 * possibly empty.
	 */
	public List<Documento> buscarArchivo(String referencia, String lote) {

		Documento doc = new Documento();
		List<Documento> lstDoc = new ArrayList<Documento>();
		String consulta = "";
		
		try {
			// Both values are placed between backquotes in the query text exactly as received.
			consulta = "xTxtReferencia <matches> `" + referencia + "` <AND> xTxtNumLote <matches> `" + lote + "`";
			IdcClientManager manager = new IdcClientManager();
			IdcClient idcClient = manager.createClient(url);
			IdcContext userContext = new IdcContext(user, password);
			HdaBinderSerializer binderSerializer = new HdaBinderSerializer("UTF-8", idcClient.getDataFactory());

			DataBinder dataBinder = idcClient.createBinder();
			dataBinder.putLocal("IdcService", "GET_SEARCH_RESULTS");
			dataBinder.putLocal("QueryText", consulta);
			dataBinder.putLocal("ResultCount", "200");

			ServiceResponse response = idcClient.sendRequest(userContext, dataBinder);
			DataBinder binder = response.getResponseAsBinder();

			DataResultSet resultSet = binder.getResultSet("SearchResults");

			for (DataObject dataObject : resultSet.getRows()) {
				// Expects xTxtFechaScan as "date time"; a value shaped "YYYY-MM-DD hh:mm:ssZ"
				// becomes "YYYYMMDD" and "hhmmss". A value without a space makes index 1 throw,
				// which ends the loop through the catch.
				String[] fechaVectorScan = dataObject.get("xTxtFechaScan").split(" ");
				String fechaScan = fechaVectorScan[0].replace("-", "");
				String horaScan = fechaVectorScan[1].replace(":", "").replace("Z", "");
				
				doc = new Documento();
				doc.setId(dataObject.get("dID"));				
				doc.setTitulo(dataObject.get("dDocTitle"));
				doc.setNombre(dataObject.get("dDocName"));
				doc.setFechaScan(fechaScan);
				doc.setHoraScan(horaScan);
				// Confirmation date and time are filled from the scan values, and the modifying
				// user from the scan user.
				doc.setFechaConfirma(fechaScan);
				doc.setHoraConfirma(horaScan);
				doc.setUsuario(dataObject.get("xTxtUsuarioScan"));
				doc.setNombreLote(dataObject.get("xTxtNumLote"));
				doc.setUsuarioModifica(dataObject.get("xTxtUsuarioScan"));
				lstDoc.add(doc);
			}
			
			response.close();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lstDoc;
	}

	/**
	 * Downloads the file of revision idDocumento to path/nombre, overwriting any existing file;
	 * errors are printed, not thrown.
	 */
	public void descargaArchivos(String idDocumento, String nombre, String path) {

		System.out.println(path);
		try {
			File os = new File(path + "/" + nombre);
			// Rejects names whose canonical path falls outside path, such as one containing "../".
			// The separator in the prefix stops a sibling such as "C:/tmp/L1x" from passing for
			// "C:/tmp/L1".
			String basePath = new File(path).getCanonicalPath();
			if (!os.getCanonicalPath().startsWith(basePath + File.separator)) {
				throw new IOException("Nombre de archivo fuera del directorio: " + nombre);
			}

			IdcClientManager manager = new IdcClientManager();
			IdcClient idcClient = manager.createClient(url);
			IdcContext userContext = new IdcContext(user, password);
			HdaBinderSerializer binderSerializer = new HdaBinderSerializer("UTF-8", idcClient.getDataFactory());

			DataBinder binder = idcClient.createBinder();
			binder.putLocal("IdcService", "GET_FILE");
			binder.putLocal("dID", idDocumento);

			ServiceResponse response = idcClient.sendRequest(userContext, binder);

			InputStream stream = null;
			FileOutputStream outputStream = null;

			try {
				stream = response.getResponseStream();
				outputStream = new FileOutputStream(os, false);
				// Copies in 8192-byte chunks until read returns -1, writing only the count
				// actually read each time.
				byte[] bytes = new byte[DEFAULT_BUFFER_SIZE];
				int read;
				while ((read = stream.read(bytes)) != -1) {
					outputStream.write(bytes, 0, read);
				}
				System.out.println("Documento descargado: " + idDocumento);
			} finally {
				if (stream != null) {
					stream.close();
				}
				if (outputStream != null) {
					outputStream.close();
				}
				response.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
