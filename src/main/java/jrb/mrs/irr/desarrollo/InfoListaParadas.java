/*
 * Holds one row of six text values: title, two date texts, km, speed and time. The values are
 * stored as given, with no parsing, and none of them can change after construction.
 */
package jrb.mrs.irr.desarrollo;

public class InfoListaParadas {
	 private  String titulo;
	 private  String fechai;
	 private  String fechaf;
	 private  String km;
	 private  String vel;
	 private  String tiempo;



  /**
   * Argument order is titulo, fechai, fechaf, km, vel, tiempo, and each getter returns its value
   * unchanged.
   */
  public InfoListaParadas( String titulo, String fechai, String fechaf,String km,String vel, String tiempo){
	  this.titulo=titulo;
	  this.fechai=fechai;
	  this.fechaf=fechaf;
	  this.km =km;
	  this.vel = vel;
	  this.tiempo=tiempo;
  }
  
  public String  gettitulo() {
	  return titulo;
  }
  
  public String getfechai() {
	  return fechai;
  }
  
  public String getfechaf() {
	  return fechaf;
  }
  
  public String getkm() {
	  return km;
  }
  
  public String getvel() {
	  return vel;
  }
  
  public String gettiempo() {
	  return tiempo;
  }
}
