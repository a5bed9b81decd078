/*
 * Moves the files of a source folder into per-batch folders under the reprocess base and structure
 * name. The batch name is cut from each file name starting at the flag and ending at the first
 * underscore. Files are grouped by that name, all folders are created, and then every file is
 * moved, replacing a same-named file already there. A file whose name lacks the flag throws while
 * its name is cut; the exception is printed and the file stays put.
 */
package com.pelretra.repro.services;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NoMetadataSavTransacciones {

    /**
     * Needs its trailing slash, because each source path is this string plus the bare file name.
     */
    private String notOrderedFiles = "C:/commit/order/SAV_TRANSACCIONES/";
    private String flag = "DTCA";
    private String structure = "SAV_TRANSACCIONES";

    public NoMetadataSavTransacciones() {
    }

    public void reorderBatches() throws Exception {
        File folder = new File(notOrderedFiles);
        // listFiles returns null if the folder is missing or unreadable, so it must exist before
        // the call.
        File[] listOfFiles = folder.listFiles();

        HashMap<String, List<String>> batches = new HashMap<>();
        System.out.println("Starting reorden...");
        for (File file : listOfFiles) {
            try {
                if (file.isFile()) {

                    // When the flag is absent, indexOf yields -1 and charAt(-1) throws, so the
                    // catch below skips the file. Otherwise the name runs from the flag to the
                    // first underscore or the end; "img_DTCA77_1.tif" gives "DTCA77".
                    Integer index = file.getName().indexOf(flag);
                    Boolean foundFlag = true;
                    StringBuilder batchName = new StringBuilder();

                    while (foundFlag) {
                        if (index < file.getName().length()) {
                            if (file.getName().charAt(index) != '_') {
                                batchName.append(file.getName().charAt(index));
                            } else {

                                foundFlag = false;
                            }
                        } else {
                            foundFlag = false;
                        }
                        index++;
                    }


                    // Trimmed names that are equal share one list, so their files end up in one
                    // folder.
                    if (batches.containsKey(batchName.toString().trim())) {
                        List<String> files = batches.get(batchName.toString().trim());
                        files.add(file.getName());

                        batches.put(batchName.toString().trim(), files);

                    } else {
                        List<String> files = new ArrayList<>();
                        files.add(file.getName());
                        batches.put(batchName.toString().trim(), files);
                    }


                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        String basepath = "C:/commit/reprocess/";
        System.out.println("Creando las carpetas...");
        for (String l : batches.keySet()) {
            Path path = Paths.get(basepath + "/" + structure + "/" + l);


            File dir = new File(basepath + "/" + structure + "/" + l);

            if (dir.isDirectory()) {
                continue;
            }

            Files.createDirectories(path);
        }


        // Moves run only after all folders exist. A file already in its batch folder is
        // overwritten.
        for (String l : batches.keySet()) {

            List<String> files = batches.get(l);

            for (String file : files) {
                String fileNameDir = basepath + "" + structure + "/" + l + "/" + file;

                Path fileSource = Paths.get(notOrderedFiles + file);
                Path fileTarget = Paths.get(fileNameDir);
                Files.move(fileSource, fileTarget, StandardCopyOption.REPLACE_EXISTING);

            }

        }

    }
}
