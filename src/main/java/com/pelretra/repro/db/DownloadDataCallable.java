/*
 * Runs one download batch on whatever thread executes it, using its own DatabaseWCC so batches
 * share no connection. The constructor captures the batch map, its counter, the allData total and
 * a start time; run passes the map and counter to the map-based downloadFile, then prints
 * counter/allData, the time elapsed since startDate and the batch size. Exceptions are printed and
 * not rethrown, so a failed batch ends quietly.
 */
package com.pelretra.repro.db;

import java.util.HashMap;

public class DownloadDataCallable implements Runnable {


    private String fileDir;
    private String did;
    private Integer counter;
    private Integer allData;
    private Long startDate;
    private HashMap<String,String> data;

    private DatabaseWCC dwcc;

    public DownloadDataCallable(Integer counter,Integer allData,Long startDate, HashMap<String,String> data) {

        this.counter = counter;
        this.allData = allData;
        this.startDate = startDate;
        this.data=data;
        this.dwcc = new DatabaseWCC();
    }

    @Override
    public void run() {
        try {
            dwcc.downloadFile(data, counter);

            // Reached only when downloadFile returns without throwing, so this line marks a
            // completed batch.
            System.out.println(counter + "/" + allData + "(" + (System.currentTimeMillis() - startDate) + ")" + " -  exitosamente en ruta " + data.size());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public String getFileDir() {
        return fileDir;
    }

    public void setFileDir(String fileDir) {
        this.fileDir = fileDir;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }
}
