/*
 * Mutable bean for one document's identifier, title, name, scan and confirmation date and time,
 * user, batch name and modifying user. Every value is a plain String that is set and read as
 * given, with no parsing, checking or defaults, so each field stays null until its setter runs.
 */
package com.pelretra.wfr;

public class Documento {

    private String id;
    private String titulo;
    private String nombre;
    /**
     * Scan date and time are kept as two separate strings; nothing here joins them or checks their
     * format.
     */
    private String fechaScan;
    private String horaScan;
    /**
     * Confirmation date and time follow the same two-string split as the scan pair.
     */
    private String fechaConfirma;
    private String horaConfirma;
    private String usuario;
    private String nombreLote;
    private String usuarioModifica;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getFechaScan() {
        return fechaScan;
    }

    public void setFechaScan(String fechaScan) {
        this.fechaScan = fechaScan;
    }

    public String getHoraScan() {
        return horaScan;
    }

    public void setHoraScan(String horaScan) {
        this.horaScan = horaScan;
    }

    public String getFechaConfirma() {
        return fechaConfirma;
    }

    public void setFechaConfirma(String fechaConfirma) {
        this.fechaConfirma = fechaConfirma;
    }

    public String getHoraConfirma() {
        return horaConfirma;
    }

    public void setHoraConfirma(String horaConfirma) {
        this.horaConfirma = horaConfirma;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public String getNombreLote() {
        return nombreLote;
    }

    public void setNombreLote(String nombreLote) {
        this.nombreLote = nombreLote;
    }

    public String getUsuarioModifica() {
        return usuarioModifica;
    }

    public void setUsuarioModifica(String usuarioModifica) {
        this.usuarioModifica = usuarioModifica;
    }
}
