/*
 * Renames scanned image files in place using metadata from a content database. For each
 * subdirectory under the reprocess folder for the structure, each file whose name lacks "DCA-" is
 * looked up by file name through folder files and revisions to its metadata rows. A row whose
 * batch number equals the directory name yields a new ".tif" name built from fixed parts, random
 * numbers, dates, users and the batch, and the file is moved to that name in the same directory.
 * One connection serves every lookup and is closed at the end.
 */
package com.pelretra.repro.services;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RenameBatchSavMaestro {

	private String allDataFile = "C:/Commit/reprocess/SAV_MAESTRO.CSV";
	private String duplicateDataFile = "C:/Commit/reprocess/SAV_MAESTRO_DUPLICATE.CSV";
	private String structure = "SAV_MAESTRO";
	private Integer indexBatch = 3;

	public void renamePackages() throws Exception {
		// The structure field picks the folder, and each of its subdirectories is compared by name
		// against a row's batch number.
		String path = "C:/commit/reprocess/"+this.structure;
		// Loads the Oracle driver class so DriverManager can resolve the thin URL below.
		Class.forName("oracle.jdbc.driver.OracleDriver");

		File[] directories = new File(path).listFiles(File::isDirectory);
		Connection con;
		// The URL comes from the system property bacmdb.url when it is set, otherwise from the
		// built-in default.
		con = DriverManager.getConnection(System.getProperty("bacmdb.url", "jdbc:oracle:thin:@//203.0.113.10:1512/BACMDB"), "system", "DB_PASSWORD");
		System.out.println("Starting Renaming Sav Maestro Repeat...");

		for (File directory : directories) {
			File[] files = new File(directory.getAbsolutePath()).listFiles(File::isFile);

			for (File file : files) {
				// Files with "DCA-" anywhere in the name are never queried or moved.
				if(!file.getName().contains("DCA-")) {
					// The nested IN subqueries resolve the file name to document names, then to
					// revision ids, then to metadata rows, so one file can yield several rows.
					PreparedStatement stmt = con.prepareStatement(" select \n" + 
									" docmeta.XTXTREFERENCIA TxtReferencia,\n" + 
									"       docmeta.xNumCliente NumCliente,\n" + 
									"       docmeta.xTxtCodProducto TxtCodProducto,\n" + 
									"       docmeta.xTxtCodDocumento TxtCodDocumento,       \n" + 
									"       docmeta.XTXTFECHAPROCESAMIENTO AS TxtFechaProcesamiento,\n" + 
									"       docmeta.xTxtFechaScan AS  TxtFechaScan,\n" + 
									"       docmeta.XTXTUSUARIOSCAN TxtUsuarioScan,\n" + 
									"       docmeta.XTXTNUMLOTE TxtNumLote,\n" + 
									"       docmeta.XTXTUSUARIOINDICE TxtUsuarioIndice\n" + 
									" from prd_ocs.docmeta\n" + 
									" where did in(\n" + 
									" select did from PRD_OCS.REVISIONS \n" + 
									" where ddocname in(\n" + 
									" select ddocname from prd_ocs.folderfiles\n" + 
									" where ffilename=?)) ");
					stmt.setString(1, file.getName());
					ResultSet rs = stmt.executeQuery();

					while (rs.next()) {
						String lote = rs.getString("TxtNumLote");
						String usuarioScan = rs.getString("TxtUsuarioScan");
						String usuarioIndice = rs.getString("TxtUsuarioIndice");
						
						// A row is renamed only when its batch equals the directory name, so a
						// file is not renamed from metadata that belongs to another batch.
						if(!directory.getName().equals(lote)) {
							System.out.println("Lote distinto: "+directory.getName()+ " "+lote);
							continue;
						}
						
						Date fechaScan = null;
						// A null date makes getTime throw, and the empty catch leaves the value
						// null, so the name falls back to the current time.
						try {
							fechaScan = new Date(rs.getDate("TxtFechaScan").getTime());
						} catch (Exception ex) {
						}
						Date fechaProcesamiento = null;
						try {
							fechaProcesamiento = new Date(rs.getDate("TxtFechaProcesamiento").getTime());
						} catch (Exception ex) {
						}
						StringBuilder str = new StringBuilder();
						
						// New file name: fixed prefix, random parts, scan and processing dates, users and batch
						SimpleDateFormat sdf = new SimpleDateFormat("MMddyyyy HHmmss");
						str.append("000");
						str.append("_");
						str.append("97b033300");
						str.append("_");
						// Math.random() is in [0,1), so ceil of it times 900 is 0 to 900 and each
						// part is 1000 to 1900; a draw of 0.5 gives 1450.
						str.append(String.valueOf((int) (1000 + Math.ceil(Math.random() * 900))));
						str.append("_");
						str.append(String.valueOf((int) (1000 + Math.ceil(Math.random() * 900))));
						str.append("_");
						str.append(String.valueOf((int) (1000 + Math.ceil(Math.random() * 900))));
						str.append("_");
						str.append("e76875136e4a");
						str.append("_");
						if (fechaScan != null)
							str.append(sdf.format(fechaScan));
						else
							str.append(sdf.format(new Date()));
						str.append("_");
						if (fechaProcesamiento != null)
							str.append(sdf.format(fechaProcesamiento));
						else
							str.append(sdf.format(new Date()));
						str.append("_");
						// Null users or a null batch are appended as the text "null".
						str.append(usuarioScan);
						str.append("_");
						str.append(lote);
						str.append("_");
						str.append(usuarioIndice);
						str.append(".tif");

						System.out.println("Source: " + file.getAbsolutePath());
						System.out.println("Target: " + directory.getAbsolutePath() + "/" + str.toString());

						// REPLACE_EXISTING lets the move overwrite a file that already has the
						// generated name.
						Files.move(Paths.get(file.getAbsolutePath()),
								Paths.get(directory.getAbsolutePath() + "/" + str.toString()),
								StandardCopyOption.REPLACE_EXISTING);

					}
					rs.close();
					stmt.close();
					
				}
			}
			
		}
		con.close();
	}
}
