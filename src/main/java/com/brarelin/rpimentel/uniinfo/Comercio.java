package com.brarelin.rpimentel.uniinfo;

/**
 * One entry of the "comercios" node: a shop, building ("edificio") or projector ("proyector").
 * Built from Firebase with DataSnapshot.getValue(Comercio.class), which uses the no-arg
 * constructor and the getter and setter names.
 */
public class Comercio {
    long id;
    String nombre;
    String descripcion;
    /**
     * "edificio", "proyector", or another kind of shop. The lists filter on it without a null
     * check.
     */
    String tipo;
    String celular;
    String telefono;
    String horario;
    String direccion;
    /**
     * "lat,lng", for example "18.46,-69.92"; "" or "0.0,0.0" when unknown.
     */
    String ubicacion;
    String urlImagen;
    private long fechaAgregada;
    private long fechaUltActu;

    /**
     * Firebase needs a no-argument constructor to build instances when reading data.
     */
    public Comercio() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getCelular() {
        return celular;
    }

    public void setCelular(String celular) {
        this.celular = celular;
    }

    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public String getHorario() {
        return horario;
    }

    public void setHorario(String horario) {
        this.horario = horario;
    }

    public String getDireccion() {
        return direccion;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    public String getUbicacion() {
        return ubicacion;
    }

    public void setUbicacion(String ubicacion) {
        this.ubicacion = ubicacion;
    }

    public String getUrlImagen() {
        return urlImagen;
    }

    public void setUrlImagen(String urlImagen) {
        this.urlImagen = urlImagen;
    }

    /**
     * As in Pensum and Carrera, the stored property follows this accessor's spelling,
     * "fechaagregada".
     */
    public long getFechaagregada() {
        return fechaAgregada;
    }

    public void setFechaagregada(long fechaAgregada) {
        this.fechaAgregada = fechaAgregada;
    }

    public long getFechaUltActu() {
        return fechaUltActu;
    }

    public void setFechaUltActu(long fechaUltActu) {
        this.fechaUltActu = fechaUltActu;
    }
}
