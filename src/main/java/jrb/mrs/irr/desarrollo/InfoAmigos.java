/*
 * Holds one entry with an id, a mail text and a marked flag. Only the flag can change after
 * construction, through setmarcado.
 */
package jrb.mrs.irr.desarrollo;

public class InfoAmigos {

	  private  String mail;
	  private  Integer id;
	  private  Boolean marcado;
	  
	  public InfoAmigos(Integer id, String mail, Boolean marcado){
	      this.mail = mail;
	      this.id = id;
	      this.marcado = marcado;
	  }
	  
	  public String getmail() {
		  return mail;
  	}
	  
	  public Integer getid() {
		  return id;
	  }

	  public Boolean getmarcado() {
		  return marcado;
	  }
	  
	  public void setmarcado(Boolean s){
		  marcado=s;  
	  }
}
