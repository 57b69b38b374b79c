/*
 * Holds one route row of nine text values: path, name, km, dp, dn, time, circular, date and route
 * time. All are stored as given and read only through getters, so a row cannot change after
 * construction.
 */
package jrb.mrs.irr.desarrollo;

public class InfoListaRutas {

	  private String ruta;
	  private String nombre;
	  private String km;
	  private String dp;
	  private String dn;
	  private String tiempo;
	  private String circular;
	  private String fecha;
	  private String tiemporuta;
	  
	  /**
	   * The path comes before the name here, while the fields assign name first. Callers must pass
	   * the arguments in the order listed.
	   */
	  public InfoListaRutas(String ruta, String nombre, String km, String dp,String dn,String tiempo ,String circular,String fecha,String tiemporuta){
	      this.nombre = nombre;
	      this.ruta = ruta;
	      this.km =km;
	      this.dp =dp;
	      this.dn =dn;
	      this.tiempo =tiempo;
	      this.circular =circular;
	      this.fecha =fecha;
	      this.tiemporuta =tiemporuta;
	  }
	  
	  public String  getnombre() {
		  return nombre;
	  }
	  
	  public String  getruta() {
		  return ruta;
	  }
	  
	  public String  getkm() {
		  return km;
	  }
	  
	  public String  gettiempo() {
		  return tiempo;
	  }
	  
	  public String  gettiemporuta() {
		  return tiemporuta;
	  }
	  
	  public String  getdp() {
		  return dp;
	  }
	  
	  public String  getdn() {
		  return dn;
	  }
	  
	  public String  getcircular() {
		  return circular;
	  }
	  
	  public String  getfecha() {
		  return fecha;
	  }

}
