/*
 * Holds one sound row: ruta is the full file path compared with the preselected one, nombre is the
 * title shown, and selec is the only value that can change.
 */
package jrb.mrs.irr.desarrollo;

public class InfoListaSonidos {

	  private  String ruta;
	  private  String nombre;
	  private  Boolean selec;
	  
	  public InfoListaSonidos( String ruta, String nombre, Boolean selec){
	      this.nombre = nombre;
	      this.ruta = ruta;
	      this.selec =selec;
	  }
	  
	  public String  getnombre() {
		  return nombre;
	  }
	  
	  public String  getruta() {
		  return ruta;
	  }
	  
	  public Boolean  getselec() {
		  return selec;
	  }
	  
	  public void setselec(Boolean s){
		  selec=s;  
	  }
}
