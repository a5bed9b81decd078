/*
 * Command-line entry point that reads a structure name from args[0], plus an optional action and
 * an optional limit, prints all three, and then runs every block whose structure and action
 * strings match. Each block hands the work to RetrainUtils, LoadToWCC or one of the repro service
 * classes. Every test is a separate if rather than else-if, so PRS_MAESTRO is checked in two
 * blocks. The static methods after main are standalone helpers that main does not call: a
 * UUID-to-Base64 converter, a file-name pattern check, Blowfish encrypt/decrypt with a round-trip
 * printer, and a ticket-file matcher.
 */
package com.pelretra;

import com.pelretra.repro.services.DeleteFilesCteDocTransacciones;
import com.pelretra.repro.services.DeleteFilesPrsMaestro;
import com.pelretra.repro.services.ExtractFilesCteDoctransacciones;
import com.pelretra.repro.services.ExtractFilesPrsMaestro;
import com.pelretra.repro.services.ExtractFilesSavMaestro;
import com.pelretra.repro.services.NoMetadataCteDocTransacciones;
import com.pelretra.repro.services.NoMetadataCteTransacciones;
import com.pelretra.repro.services.NoMetadataPrsMaestro;
import com.pelretra.repro.services.NoMetadataSavTransacciones;
import com.pelretra.repro.services.NoMetadataTddMaestro;
import com.pelretra.repro.services.NoMetadataTrjAcuses;
import com.pelretra.repro.services.RenameBatchSavMaestro;
import com.pelretra.repro.services.RepeatFilesCteDocTransacciones;
import com.pelretra.repro.services.RepeatFilesPrsMaestro;
import com.pelretra.repro.services.RepeatFilesSavMaestro;
import com.pelretra.repro.services.RepeatFilesTrjMaestro;
import com.pelretra.repro.wcc.LoadToWCC;
import com.pelretra.wfr.RetrainUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;
import java.util.stream.Stream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class App {
	private App() {
	}

	public static void main(String[] args) throws Exception {

		// args[0] is required, and an empty args array throws ArrayIndexOutOfBoundsException here;
		// accion and limite stay null when fewer arguments are given.
		String estructura = args[0];
		String accion = null;
		String limite = null;

		if (args.length > 1) {
			accion = args[1];
		}

		if (args.length > 2) {
			limite = args[2];
		}

		// Missing arguments print as the text "null", so a one-argument run shows "Starting : X
		// null null".
		System.out.println("Starting : " + estructura + " " + accion + " " + limite);

		

		if (estructura.equals("DESCARGAR_IMAGENES")) {
			RetrainUtils retrainUtils = new RetrainUtils();
			retrainUtils.extractImagesByFilename(accion);
		}

		if (estructura.equals("LIMPIAR_DUPLICADOS")) {
			RetrainUtils retrainUtils = new RetrainUtils();
			retrainUtils.distinctReference(accion);
		}
		
		if (estructura.equals("DISTINTO_CAPTURE")) {
			RetrainUtils retrainUtils = new RetrainUtils();
			retrainUtils.distinctCapture(accion);
		}
		
		if (estructura.equals("DISTINTO_CONTENT")) {
			RetrainUtils retrainUtils = new RetrainUtils();
			retrainUtils.distinctContent(accion);
		}
		
		if (estructura.equals("DISTINTO_COSECHA")) {
			RetrainUtils retrainUtils = new RetrainUtils();
			retrainUtils.distinctReference(accion);
		}
		
		if (estructura.equals("REMOVER_COSECHA")) {
			RetrainUtils retrainUtils = new RetrainUtils();
			retrainUtils.removeReference(accion);
		}
		
		if (estructura.equals("BORRAR_IMAGENES")) {
			// One LoadToWCC instance serves every file in the listing; accion is the directory and
			// limite caps how many entries are examined.
			LoadToWCC loadToWcc = new LoadToWCC();
			// Validar imagenes en WCC			
			// Directorio donde se ubicaron las imagenes
			String directorio = accion;
			
			// Try-with-resources closes the directory stream. Files.list gives no defined order,
			// so limit keeps the first N entries as listed, not sorted. limite must parse as an
			// int; if it is null, Integer.valueOf throws NumberFormatException.
			try (Stream<Path> files = Files.list(new File(directorio).toPath())) {
				files.limit(Integer.valueOf(limite)).forEach(path -> {
					String filename = path.toString();
					File f = new File(filename);				
					
					try {
						// A file is removed locally only when find reports its bare name, not the
						// full path. Exceptions are caught per file, so one failure does not stop
						// the rest of the listing.
						if (loadToWcc.find(f.getName())) {						
							f.delete();
							System.out.println("Borrado : " + f.getName());
						} else {
							System.out.println("No existe en content : " + f.getName());
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				});
			}

		}

		// Every structure block below calls accion.equals, so running one of these structures
		// without a second argument throws NullPointerException.
		if (estructura.equals("TDD_MAESTRO")) {
			if (accion.equals("ERROR_CLASIFICAR")) {
				RetrainUtils ru = new RetrainUtils();
				// Within each structure, ERROR_CLASIFICAR passes 6000 and CLASIFICAR passes 2000,
				// with the same second argument for both; here that argument is 17.
				ru.extractFailedClassification(6000, 17);
			}

			if (accion.equals("CLASIFICAR")) {
				RetrainUtils ru = new RetrainUtils();
				ru.extractFailedClassification(2000, 17);
			}

			if (accion.equals("REORDEN")) {
				NoMetadataTddMaestro n = new NoMetadataTddMaestro();
				n.reorderBatches();
			}
			
		}

		if (estructura.equals("TRJ_ACUSES")) {
			if (accion.equals("ERROR_CLASIFICAR")) {
				RetrainUtils ru = new RetrainUtils();
				ru.extractFailedClassification(6000, 11);
			}

			if (accion.equals("CLASIFICAR")) {
				RetrainUtils ru = new RetrainUtils();
				ru.extractFailedClassification(2000, 11);
			}

			if (accion.equals("REORDEN")) {
				NoMetadataTrjAcuses n = new NoMetadataTrjAcuses();
				n.reorderBatches();
			}
	
		}

		if (estructura.equals("CTE_TRASACCIONES")) {
			if (accion.equals("ERROR_CLASIFICAR")) {
				RetrainUtils ru = new RetrainUtils();
				ru.extractFailedClassification(6000, 3);
			}

			if (accion.equals("CLASIFICAR")) {
				RetrainUtils ru = new RetrainUtils();
				ru.extractFailedClassification(2000, 3);
			}

			if (accion.equals("REORDEN")) {
				NoMetadataCteTransacciones n = new NoMetadataCteTransacciones();
				n.reorderBatches();
			}
		}

		if (estructura.equals("SAV_TRANSACCIONES")) {
			if (accion.equals("ERROR_CLASIFICAR")) {
				RetrainUtils ru = new RetrainUtils();
				ru.extractFailedClassification(6000, 4);
			}

			if (accion.equals("CLASIFICAR")) {
				RetrainUtils ru = new RetrainUtils();
				ru.extractFailedClassification(2000, 4);
			}

			if (accion.equals("REORDEN")) {
				NoMetadataSavTransacciones n = new NoMetadataSavTransacciones();
				n.reorderBatches();
			}
		

		}

		if (estructura.equals("PRS_MAESTRO")) {
			if (accion.equals("ERROR_CLASIFICAR")) {
				RetrainUtils ru = new RetrainUtils();
				ru.extractFailedClassification(2000, 7);
			}

			if (accion.equals("CLASIFICAR")) {
				RetrainUtils ru = new RetrainUtils();
				ru.extractFailedClassification(2000, 7);
			}

			if (accion.equals("EXTRAER_FALLIDOS")) {
				RetrainUtils retrainUtils = new RetrainUtils();
				retrainUtils.extractFailedBatches();
			}
		
			if (accion.equals("REORDEN")) {
				NoMetadataPrsMaestro n = new NoMetadataPrsMaestro();
				n.reorderBatches();
			}

			if (accion.equals("ERROR_EXTRAER")) {
				RetrainUtils ru = new RetrainUtils();
				ru.extractFailedExtract(2000, 7);
			}
	
			if (accion.equals("DUPLICADO_CONTENT")) {
				RepeatFilesTrjMaestro r = new RepeatFilesTrjMaestro();
				r.duplicate();
			}
			
			if (accion.equals("REPORTE_CONTENT")) {
				RepeatFilesTrjMaestro r = new RepeatFilesTrjMaestro();
				r.reportContent();
			}
			
			if (accion.equals("REPROCESO")) {
				RepeatFilesTrjMaestro r = new RepeatFilesTrjMaestro();
				// limite is passed as given and is null when only two arguments were supplied.
				r.extractReferencesToFileSystem(limite);
			}
	
			if (accion.equals("REPROCESO_CONSULTA_INVALIDA")) {
				RepeatFilesTrjMaestro r = new RepeatFilesTrjMaestro();
				r.reviewProccesed();
			}
			
			if (accion.equals("REPROCESO_REFERENCIA")) {
				RetrainUtils ru = new RetrainUtils();
				ru.extractByReference(limite);
			}
			
			if (accion.equals("EXTRAER_CAPTURE")) {
				RepeatFilesTrjMaestro r = new RepeatFilesTrjMaestro();
				r.callCaptureReport();
			}
	
			if (accion.equals("PENDIENTE_RECOGNITION")) {
				RepeatFilesTrjMaestro r = new RepeatFilesTrjMaestro();
				r.statusRecognition();
			}
	
			// Each call uses a fresh RetrainUtils. distinctContent runs once for each of four
			// prefixes and once with null, and then distinctCapture runs with null.
			if (accion.equals("REPORTE")) {
				RetrainUtils retrainUtils = new RetrainUtils();
				retrainUtils.distinctContent("SOL01");
				
				retrainUtils = new RetrainUtils();
				retrainUtils.distinctContent("DOL11");
				
				retrainUtils = new RetrainUtils();
				retrainUtils.distinctContent("TDC-");
				
				retrainUtils = new RetrainUtils();
				retrainUtils.distinctContent("AICMTDC-");
				
				retrainUtils = new RetrainUtils();
				retrainUtils.distinctContent(null);
				
				retrainUtils = new RetrainUtils();
				retrainUtils.distinctCapture(null);
			}

		}

		// SAV MAESTRO
		if (estructura.equals("SAV_MAESTRO")) {
			if (accion.equals("CLASIFICAR")) {
				RetrainUtils ru = new RetrainUtils();
				ru.extractFailedClassification(2000, 8);
			}

			if (accion.equals("SOL14")) {
				RetrainUtils ru = new RetrainUtils();
				// args[0] is always "SAV_MAESTRO" here and args[1] is the action, so SOL14 calls
				// extractExampleProcessedImages(1000, "SAV_MAESTRO", "DCA", "SOL14"); the other
				// SOL/CCL branches differ only in that last value.
				ru.extractExampleProcessedImages(1000, args[0], "DCA", args[1]);
			}
			
			if (accion.equals("SOL12")) {
				RetrainUtils ru = new RetrainUtils();				
				ru.extractExampleProcessedImages(1000, args[0], "DCA", args[1]);
			}

			if (accion.equals("SOL09")) {
				RetrainUtils ru = new RetrainUtils();				
				ru.extractExampleProcessedImages(1000, args[0], "DCA", args[1]);
			}

			if (accion.equals("CCL01")) {
				RetrainUtils ru = new RetrainUtils();
				ru.extractExampleProcessedImages(1000, args[0], "DCA", args[1]);
			}

			if (accion.equals("SOL10")) {
				RetrainUtils ru = new RetrainUtils();
				ru.extractExampleProcessedImages(1000, args[0], "DCA", args[1]);
			}

			
			
			if (accion.equals("DUPLICADO")) {
				// These actions need four arguments. A missing args[3] throws
				// ArrayIndexOutOfBoundsException, and non-numeric text throws
				// NumberFormatException before the service is created.
				Integer startDate = Integer.valueOf(args[2]);
				Integer endDate = Integer.valueOf(args[3]);
				RepeatFilesSavMaestro r = new RepeatFilesSavMaestro();
				r.duplicate(startDate, endDate);
			}

			if (accion.equals("EXTRAER_DUPLICADO")) {
				Integer startIndex = Integer.valueOf(args[2]);
				Integer endIndex = Integer.valueOf(args[3]);
				ExtractFilesSavMaestro r = new ExtractFilesSavMaestro();
				r.extractImages(startIndex, endIndex);
			}
			
			if (accion.equals("RENAME")) {		
				// Renombra imagenes para simular que son varios batch	
				RenameBatchSavMaestro r = new RenameBatchSavMaestro();
				r.renamePackages();
			}

		}
		
		// PRS MAESTRO
		if (estructura.equals("PRS_MAESTRO")) {
			// This second PRS_MAESTRO block shares no action names with the first, so each action
			// still reaches only one branch.
			if (accion.equals("DUPLICADO")) {
				Integer startDate = Integer.valueOf(args[2]);
				Integer endDate = Integer.valueOf(args[3]);
				RepeatFilesPrsMaestro r = new RepeatFilesPrsMaestro();
				r.duplicate(startDate, endDate);
			}

			if (accion.equals("EXTRAER_DUPLICADO")) {
				Integer startIndex = Integer.valueOf(args[2]);
				Integer endIndex = Integer.valueOf(args[3]);
				ExtractFilesPrsMaestro r = new ExtractFilesPrsMaestro();
				r.extractImages(startIndex, endIndex);
			}
		
			if (accion.equals("BORRAR_DUPLICADO")) {
				Integer startIndex = Integer.valueOf(args[2]);
				Integer endIndex = Integer.valueOf(args[3]);
				DeleteFilesPrsMaestro r = new DeleteFilesPrsMaestro();
				r.createDeleteImages(startIndex, endIndex);
			}
		}
		
		// CTE DOC TRANSACCIONES
		if (estructura.equals("CTE_DOC_TRANSACCIONES")) {			
			if (accion.equals("DUPLICADO")) {
				Integer startDate = Integer.valueOf(args[2]);
				Integer endDate = Integer.valueOf(args[3]);
				RepeatFilesCteDocTransacciones r = new RepeatFilesCteDocTransacciones();
				r.duplicate(startDate, endDate);
			}

			if (accion.equals("EXTRAER_DUPLICADO")) {
				Integer startIndex = Integer.valueOf(args[2]);
				Integer endIndex = Integer.valueOf(args[3]);
				ExtractFilesCteDoctransacciones r = new ExtractFilesCteDoctransacciones();
				r.extractImages(startIndex, endIndex);
			}
		
			if (accion.equals("BORRAR_DUPLICADO")) {
				Integer startIndex = Integer.valueOf(args[2]);
				Integer endIndex = Integer.valueOf(args[3]);
				DeleteFilesCteDocTransacciones r = new DeleteFilesCteDocTransacciones();
				r.createDeleteImages(startIndex, endIndex);
			}

			if (accion.equals("REORDEN")) {
				NoMetadataCteDocTransacciones n = new NoMetadataCteDocTransacciones();
				n.reorderBatches();
			}
		}

	}

	/**
	 * Parses a textual UUID, rewrites its 16 bytes into the layout whose first three groups are
	 * little-endian, and prints the result as Base64. An ill-formed string makes UUID.fromString
	 * throw IllegalArgumentException.
	 */
	public static void generateGUID(String guid) {
		Base64.Encoder encoder = Base64.getEncoder();

		final UUID uuid = UUID.fromString(guid);

		// ByteBuffer writes big-endian by default, so the array holds the UUID bytes in the same
		// order as its hex text.
		final ByteBuffer bb = ByteBuffer.wrap(new byte[16]);
		bb.putLong(uuid.getMostSignificantBits());
		bb.putLong(uuid.getLeastSignificantBits());
		byte[] uuid_bytes = bb.array();
		// The swaps read from uuid_bytes while writing to this copy, so no source byte is
		// overwritten before it is read. For 00112233-4455-6677-8899-aabbccddeeff the result
		// starts 33 22 11 00 55 44 77 66, and bytes 8 to 15 are kept unchanged.
		byte[] guid_bytes = Arrays.copyOf(uuid_bytes, uuid_bytes.length); // clone

		// Swap Bytes
		guid_bytes[0] = uuid_bytes[3];
		guid_bytes[1] = uuid_bytes[2];
		guid_bytes[2] = uuid_bytes[1];
		guid_bytes[3] = uuid_bytes[0];

		guid_bytes[4] = uuid_bytes[5];
		guid_bytes[5] = uuid_bytes[4];

		guid_bytes[6] = uuid_bytes[7];
		guid_bytes[7] = uuid_bytes[6];

		// Sixteen bytes always encode to 24 Base64 characters ending in "==".
		String result = encoder.encodeToString(guid_bytes);
		System.out.println(result);

	}

	/**
	 * Checks a sample name against the expected shape: uppercase/underscore prefix, dash, 26
	 * alphanumerics, dash, 1–9 digits, dash, 1–4 digits, then at least three lowercase letters or
	 * dots.
	 */
	private static void checkFileNamePattern() {
		String value1 = "CLI_DOCID-A1001001A19H16B13103E31924-1-1.jpg";
		String value2 = "2A1001001A18I10B55148H56189-1553148149576-1.jpg";

		// value1 would match: "CLI_DOCID", a 26-character id, "-1-1" and ".jpg". value2 fails at
		// its first character "2", and its 13-digit middle group would also exceed the 1–9 limit.
		if (value2.matches("[A-Z_]{1,}[-]{1}[a-zA-Z0-9]{26}[-]{1}[0-9]{1,9}[-]{1}[0-9]{1,4}[a-z.]{3,}")) {
			System.out.println("La expresion concuerda");
		} else {
			// value2 is 47 characters long, so taking the last 46 drops only the leading "2". A
			// name shorter than 46 characters would throw StringIndexOutOfBoundsException.
			String baseDocTitle = value2.substring(value2.length() - 46);
			System.out.println("La expresion no concuerda = " + baseDocTitle);
		}
	}

	/**
	 * Encrypts seven strings with one key, prints the ciphertexts, then decrypts each one and
	 * prints ciphertext and plaintext side by side so the round trip can be checked by eye.
	 */
	public static void method2() throws Exception {
		String val1 = encrypt("PASSWORD_1", "KEY_PLACEHOLDER");
		String val2 = encrypt("PASSWORD_2", "KEY_PLACEHOLDER");		
		String val3 = encrypt("PASSWORD_3", "KEY_PLACEHOLDER");
		String val4 = encrypt("PASSWORD_4", "KEY_PLACEHOLDER");
		String val5 = encrypt("PASSWORD_5", "KEY_PLACEHOLDER");
		String val6 = encrypt("PASSWORD_6", "KEY_PLACEHOLDER");
		String val7 = encrypt("PASSWORD_7", "KEY_PLACEHOLDER");		
		
		System.out.println(val1);
		System.out.println(val2);
		System.out.println(val3);
		System.out.println(val4);
		System.out.println(val5);
		System.out.println(val6);
		System.out.println(val7);
		
		
		String val11 = decrypt(val1, "KEY_PLACEHOLDER");
		String val21 = decrypt(val2, "KEY_PLACEHOLDER");		
		String val31 = decrypt(val3, "KEY_PLACEHOLDER");
		String val41 = decrypt(val4, "KEY_PLACEHOLDER");
		String val51 = decrypt(val5, "KEY_PLACEHOLDER");
		String val61 = decrypt(val6, "KEY_PLACEHOLDER");
		String val71 = decrypt(val7, "KEY_PLACEHOLDER");
		
		System.out.println(val1 + " | " + val11);
		System.out.println(val2 + " | " + val21);
		System.out.println(val3 + " | " + val31);
		System.out.println(val4 + " | " + val41);
		System.out.println(val5 + " | " + val51);
		System.out.println(val6 + " | " + val61);
		System.out.println(val7 + " | " + val71);
	}

	// This method is used for encryption
	public static String encrypt(String strClearText, String strKey) throws Exception {
		String strData = "";

		try {
			// The key bytes and the clear text come from getBytes() with the platform default
			// charset, so decrypt must run under the same charset. The Blowfish provider accepts
			// keys of 4 to 56 bytes, and "Blowfish" alone selects the provider's default mode and
			// padding.
			SecretKeySpec skeyspec = new SecretKeySpec(strKey.getBytes(), "Blowfish");
			Cipher cipher = Cipher.getInstance("Blowfish");
			cipher.init(Cipher.ENCRYPT_MODE, skeyspec);
			byte[] encrypted = cipher.doFinal(strClearText.getBytes());
			strData = Base64.getEncoder().encodeToString(encrypted);

		} catch (Exception e) {
			// Any failure is printed and then rethrown wrapped in Exception, so the empty initial
			// strData is never returned.
			e.printStackTrace();
			throw new Exception(e);
		}
		return strData;
	}

	// This method is used for decryption
	public static String decrypt(String strEncrypted, String strKey) throws Exception {
		String strData = "";

		try {
			// Base64 decoding happens first; text that is not valid Base64 throws
			// IllegalArgumentException, which the catch wraps like the cipher errors. Decryption
			// needs the same key and default transformation that encrypt used, and a wrong key
			// usually ends in a padding exception from doFinal.
			byte[] strBytes = Base64.getDecoder().decode(strEncrypted);

			SecretKeySpec skeyspec = new SecretKeySpec(strKey.getBytes(), "Blowfish");
			Cipher cipher = Cipher.getInstance("Blowfish");
			cipher.init(Cipher.DECRYPT_MODE, skeyspec);
			byte[] decrypted = cipher.doFinal(strBytes);
			// The bytes are decoded with the platform default charset, matching how encrypt turned
			// the clear text into bytes.
			strData = new String(decrypted);

		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception(e);
		}
		return strData;
	}

	/**
	 * Reads a text file of tickets into dash-joined strings and counts, for each ticket, how many
	 * of its leading values appear in numbers and whether its last value equals powerball.
	 */
	private static void countTicketMatches() {
		String[] numbers = { "20", "31", "38", "40", "49" };

		String powerball = "21";

		List<String> tickets = new ArrayList<String>();

		try {
			File myObj = new File("C:/data/transferenciaVM/tickets.txt");
			Scanner myReader = new Scanner(myObj);
			StringBuilder sBuilder = new StringBuilder();

			while (myReader.hasNextLine()) {
				String data = myReader.nextLine();

				// A line containing "#" closes the ticket gathered so far, but only when some text
				// has been collected. That line is then skipped through continue, and replacing
				// "--" removes empty slots that double separators would leave.
				if (data.contains("#") && sBuilder.length() > 0) {
					tickets.add(sBuilder.toString().replaceAll("--", ""));
					sBuilder.delete(0, sBuilder.length());
					continue;
				}

				if (!data.contains("\n") && !data.isEmpty()) {
					// Each non-empty line is appended with a trailing dash, so lines "20", "31"
					// and "21" build "20-31-21-".
					sBuilder.append(data);
					sBuilder.append("-");
				}

			}
			myReader.close();

			// Contar coincidencias de cada ticket con los numeros y el powerball
			for (String s : tickets) {
				// split drops trailing empty strings, so "20-31-21-" becomes ["20","31","21"] and
				// the last element is the powerball candidate.
				String[] ticketNumber = s.split("-");

				int counter = 0;
				int counterPowerBall = 0;

				// The loop stops before the last element, so the powerball value is never counted
				// as a main-number match; in the example "20" and "31" each match once, giving
				// counter 2.
				for (int i = 0; i < ticketNumber.length - 1; i++) {
					for (int j = 0; j < numbers.length; j++) {
						if (numbers[j].equals(ticketNumber[i])) {
							counter++;
						}
					}
				}

				// The last element is compared exactly as a string, so "21" matches but "021" does
				// not.
				if (powerball.equals(ticketNumber[ticketNumber.length - 1])) {
					counterPowerBall = 1;
				}

			}

		} catch (FileNotFoundException e) {
			// Only a missing file is caught here; the Scanner is closed only when reading finishes
			// normally.
			e.printStackTrace();
		}
	}
}
