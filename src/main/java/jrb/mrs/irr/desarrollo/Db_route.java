/*
 * Wraps one SQLite database, ROUTE at schema version 33, that holds tracks of coordinate points
 * and the summary rows built from them. Callers open it with abrir, work through the shared nBD
 * handle, and release it with cerrar. The nested SQLiteOpenHelper creates fourteen tables on a
 * fresh install and migrates older schemas, choosing steps by the stored version. Most public
 * methods copy their arguments into ContentValues for one insert or update and return 0 when
 * anything throws. insertCargarGrafica refills a point table from a coordinate list, can mirror
 * the points into DETREALIZADAS, and returns a pipe-separated summary of distance, climb, descent,
 * elevations, times and top speed.
 */
package jrb.mrs.irr.desarrollo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Db_route {
	//BASEDATOS
	private static final String N_BD = "ROUTE";
	//VERSIONES
	private static final int VERSION_BD = 33;

	//TABLAS
	private static final String N_TABLA_RUTA = "RUTA";
	private static final String N_TABLA_MUNICIPIO = "MUNICIPIO";
	/**
	 * RUTACARGADA, RUTACARGADA2 and MUNICIPIO share RUTA's column layout; RUTACARGADAMODI has the
	 * same columns plus IDINTERNO.
	 */
	private static final String N_TABLA_RUTA_CARGADA = "RUTACARGADA";
	private static final String N_TABLA_RUTA_CARGADAMODI = "RUTACARGADAMODI";
	private static final String N_TABLA_RUTA_CARGADA2 = "RUTACARGADA2";
	private static final String N_TABLA_PDI = "PDI";
	private static final String N_TABLA_PDICARGADA = "PDICARGADA";
	private static final String N_TABLA_DETREALIZADAS = "DETREALIZADAS";
	private static final String N_TABLA_INCIDENCIAS = "INCIDENCIAS";
	private static final String N_TABLA_REALIZADAS = "REALIZADAS";
	private static final String N_TABLA_AMIGOS = "AMIGOS";
	private static final String N_TABLA_PARADAS = "PARADAS";
	/**
	 * PARADAS_I and PARADAS_V have the PARADAS columns minus IDENLACE; duplicartablas_PARADAS
	 * copies PARADAS_I rows into PARADAS under one IDENLACE.
	 */
	private static final String N_TABLA_PARADAS_I = "PARADAS_I";
	private static final String N_TABLA_PARADAS_V = "PARADAS_V";

	//PARA ACCESO A BASE DATOS
	public SQLiteDatabase nBD;
	/**
	 * Helper that owns nBD; closing it in cerrar also closes the database it opened.
	 */
	private Dbroute nBDBasedatos;
	private final Context nContexto;
    /**
     * Used for the point-to-point distance in insertCargarGrafica; the unit of the total is
     * whatever Utilidades.distance returns.
     */
    Utilidades util = new Utilidades();
	
	/**
	 * Only keeps the context; no database is opened until abrir.
	 */
	public Db_route(Context ctx)
	{
	this.nContexto = ctx;
	}
	
	/**
	 * Builds a new helper and asks it for a writable database, which runs onCreate on a fresh
	 * install or onUpgrade when the stored version is older than VERSION_BD. Returns this so calls
	 * can be chained; errors from opening propagate to the caller.
	 */
	public Db_route abrir() throws Exception
	{
	nBDBasedatos = new Dbroute(nContexto);
	nBD = nBDBasedatos.getWritableDatabase();
	return this;
	}	

	/**
	 * Closes the helper and its database; calling it before abrir throws, because nBDBasedatos is
	 * still null.
	 */
	public void cerrar()
	{
	nBDBasedatos.close();
	}

	//////////////////////////////////////////////////////INSERCIONES///////////////////////////////////////////////////////////////////////////
	//crear entrada incidencia
	public long crearincidencia(String fecha, String lugar, String error )
	{
	
	// Inserts one INCIDENCIAS row and returns its new row id; insert reports a failed insert as
	// -1, while any thrown exception, such as nBD still being null, yields 0.
	try{	
			ContentValues valoresIncidencia = new ContentValues();
			valoresIncidencia.put("FECHA", fecha);
			valoresIncidencia.put("LUGAR", lugar);
			valoresIncidencia.put("ERROR", error);
			
			return nBD.insert(N_TABLA_INCIDENCIAS, null, valoresIncidencia);
		}catch (Exception e){
		
			e.printStackTrace();
			return 0;
		}	
	}
	
	/**
	 * Overwrites the stored figures of the REALIZADAS row with this id and returns how many rows
	 * changed, 0 when none match or on an exception. TIEMPOO is recomputed from tiempo so both
	 * stay in step, e.g. "00:45:10" stores 2710.
	 */
	public long Update_REALIZADAS(Double km,Double dp,Double dn,String tiempo, Integer circular,String fecha,long id,String telefono,String telefonosms,String txtsms,String tiemporuta)
	{
		try{
					 // The id is a long concatenated into the where clause, so no argument binding
					 // is needed.
					 String where = "id=" + id;
					 ContentValues valoresRealizadas = new ContentValues();
					 valoresRealizadas.put("KM", km);
					 valoresRealizadas.put("DP", dp);
					 valoresRealizadas.put("DN", dn);
					 valoresRealizadas.put("TIEMPO", tiempo);
					 valoresRealizadas.put("CIRCULAR", circular);
					 valoresRealizadas.put("FECHA", fecha);					 				 
					 valoresRealizadas.put("TIEMPOO",Damevtiempoo(tiempo));	
					 valoresRealizadas.put("TELEFONO", telefono);
					 valoresRealizadas.put("TELEFONOSMS", telefonosms);
					 valoresRealizadas.put("TEXTOSMS", txtsms);
					 valoresRealizadas.put("TIEMPORUTA", tiemporuta);
					 return nBD.update(N_TABLA_REALIZADAS, valoresRealizadas, where, null);
		}catch (Exception e){
		
			e.printStackTrace();
			return 0;
		}	
	}
	
	/**
	 * Renames REALIZADAS rows matched by the caller's raw where clause; a null clause updates
	 * every row. Returns the changed-row count, or 0 on an exception.
	 */
	public long Update_REALIZADASCambionombre(String ruta,String nombre,String where)
	{
		try{
					 ContentValues valoresRealizadas = new ContentValues();
					 valoresRealizadas.put("RUTA", ruta);
					 valoresRealizadas.put("NOMBRE", nombre);
					
					 return nBD.update(N_TABLA_REALIZADAS, valoresRealizadas, where, null);
		}catch (Exception e){
		
			e.printStackTrace();
			return 0;
		}	
	}
	
	/**
	 * Adds a REALIZADAS row after normalising fecha to year-month-day and storing TIEMPOO as
	 * seconds from tiempo. Returns the new row id, -1 from a failed insert, or 0 if anything
	 * throws, including a null fecha or one with fewer than two dashes, where substring(0, -1)
	 * fails.
	 */
	public long crearEntrada_REALIZADAS(Integer mitipo,String ruta,String nombre,Double km,Double dp,Double dn,String tiempo, Integer circular,String fecha,String telefono,String telefonosms,String txtsms,String tiemporuta)
	{
	
	    String FechaImportada="";
	    
	    
		try{	
				 // Today's date in the device's default time zone, used only when fecha is empty.
				 SimpleDateFormat formatofecha = new SimpleDateFormat("yyyy-MM-dd");
				 String dateString = formatofecha.format(new Date());
				 String anyo = "";
				 String frase ="";
				 String dia ="";
				 String mes ="";
				 // Empty fecha means today; otherwise the three dash-separated parts are read in
				 // order into dia, mes and anyo.
				 if(fecha.compareTo("")==0){
					  frase =dateString;
				 }else{
					      //Si viene dia-mes-anyo
					      dia = fecha.substring(0,fecha.indexOf("-"));
					      anyo = fecha.substring(fecha.indexOf("-")+1,fecha.length());
					      mes = anyo.substring(0,anyo.indexOf("-"));
					      anyo = anyo.substring(anyo.indexOf("-")+1,anyo.length()); 
					    // A two-character first part marks day-month-year input, so "05-03-2021"
					    // becomes "2021-03-05"; any other first part, such as the year in
					    // "2021-03-05", is rejoined unchanged.
					    if(dia.length()==2){
					      //Se pasa a anyo-mes-dia
					      frase = anyo + "-" + mes + "-" + dia;
					    }else{
					    	frase = dia + "-" + mes + "-" + anyo;
					    }
				 }
		        
		        
		     FechaImportada = frase;
		     
			 ContentValues valoresRealizadas = new ContentValues();
			 
			 valoresRealizadas.put("TIPO", mitipo);
			 valoresRealizadas.put("RUTA", ruta);
			 valoresRealizadas.put("NOMBRE", nombre);
			 valoresRealizadas.put("KM", km);
			 valoresRealizadas.put("DP", dp);
			 valoresRealizadas.put("DN", dn);
			 valoresRealizadas.put("TIEMPO", tiempo);
			 valoresRealizadas.put("CIRCULAR", circular);
			 valoresRealizadas.put("FECHA", FechaImportada);
			 valoresRealizadas.put("TIEMPOO",Damevtiempoo(tiempo));	
			 valoresRealizadas.put("TELEFONO", telefono);
			 valoresRealizadas.put("TELEFONOSMS", telefonosms);
			 valoresRealizadas.put("TEXTOSMS", txtsms); 
			 valoresRealizadas.put("TIEMPORUTA", tiemporuta);
	
			 return nBD.insert(N_TABLA_REALIZADAS, null, valoresRealizadas);
	    
		}catch (Exception e){
		
			e.printStackTrace();
			return 0;
		}	
	}
	
	/**
	 * Adds one DETREALIZADAS point under id_detrealizadas, the key that groups a track's points;
	 * returns the row id, -1 on a failed insert or 0 on an exception.
	 */
	public long crearEntrada_detrealizadassimple(Long id_detrealizadas,Double alat,Double alon)
	{
				try{					
					  ContentValues valores = new ContentValues();
					  valores.put("ID_DETREALIZADAS", id_detrealizadas);
					  valores.put("LATITUD", alat);
					  valores.put("LONGITUD", alon);
					  return nBD.insert(N_TABLA_DETREALIZADAS, null, valores);					
				}catch (Exception e){
				
					e.printStackTrace();
					return 0;
				}	
	}
	
	/**
	 * Adds one point to RUTA with the arguments as given; insertCargarGrafica fills the same
	 * METROS column with the running distance for this column layout.
	 */
	public long crearEntrada_RUTA(String atitle, Double alat, Double alon, String atime, Double aele, Double metros, Double vel)
	{
		try{
					 ContentValues valores = new ContentValues();
					 valores.put("TITULO", atitle);
					 valores.put("LATITUD", alat);
					 valores.put("LONGITUD", alon);
					 valores.put("ALTITUD", aele);
					 valores.put("FECHA", atime);
					 valores.put("METROS", metros);
					 valores.put("VELOCIDAD", vel);
					 return nBD.insert(N_TABLA_RUTA, null, valores);
		}catch (Exception e){
			e.printStackTrace();
			return 0;
		}			
	}
	
	/**
	 * Same as crearEntrada_RUTA but into MUNICIPIO, whose columns match RUTA's.
	 */
	public long crearEntrada_MUNICIPIO(String atitle, Double alat, Double alon, String atime, Double aele, Double metros, Double vel)
	{
		try{
					 ContentValues valores = new ContentValues();
					 valores.put("TITULO", atitle);
					 valores.put("LATITUD", alat);
					 valores.put("LONGITUD", alon);
					 valores.put("ALTITUD", aele);
					 valores.put("FECHA", atime);
					 valores.put("METROS", metros);
					 valores.put("VELOCIDAD", vel);
					 return nBD.insert(N_TABLA_MUNICIPIO, null, valores);
		}catch (Exception e){
			e.printStackTrace();
			return 0;
		}			
	}
	
	/**
	 * Replaces every row of nombretabla with the points in mirutas and returns a summary:
	 * distance, climb, descent, first, last, minimum and maximum elevation, start time, end time,
	 * duration and top speed, each ending in '|'. coordenadas carries a summary in the same layout
	 * that is parsed first; its values survive only where the recomputation does not overwrite
	 * them, chiefly the start and end times when point times cannot be parsed. Points also go to
	 * DETREALIZADAS under idDet when no row there has that id yet.
	 */
	public String insertCargarGrafica(String nombretabla,String coordenadas, ArrayList<Coordenada>mirutas,long idDet )
	{
		String resultado = coordenadas;
		// Seven values are bound per point, with TITULO and FECHA always empty text. In the tables
		// created below with this layout the only unique key is the unbound ID, so OR REPLACE
		// never replaces and each execute adds a row.
		String sql="INSERT OR REPLACE INTO " + nombretabla + " (TITULO,LATITUD,LONGITUD,ALTITUD,FECHA,METROS,VELOCIDAD )  VALUES ( ?, ?, ?, ?, ?, ?, ? )";
		SQLiteStatement statement;
		Double distancia=0.0;
		Double subida=0.0;
		Double bajada=0.0;
		// miele will hold the first non-zero elevation and miele1 the highest seen so far; -1.0
		// means not yet set.
		Double miele = -1.0;
		Double miele1 = -1.0;
		String valor1 = "0";
		String valor2 = "0";
		String valor3 = "0";
		String valor4 = "0";
		String valor5 = "0";
		String valor6 = "0";
		String valor7 = "0";
		String fechahini = "";
		String fechahfin = "";
		String duracionRuta ="";
		String starttime = "";
		String endtime = "";
		// Elevation bounds and top speed start at -1.0 as a not-yet-set marker.
		Double eleMin=-1.0;
		Double eleMax=-1.0;
		Double Velrealizadas=-1.0;
		Double aele = 0.0;
		
	    String lat="";
        String lon="";
        String latAnt=lat;
        String lonAnt=lon;
        String lonPrevia=lon;
        String  velAnt = "0";
        String vel = velAnt;
        String  eleAnt=lat;
        String  ele = eleAnt;
        Boolean hayruta = false;
		
		try{ 	
        			// Each field is cut off at the next '|' and resultado keeps the rest; a piece
        			// with no '|' after it makes substring(0, -1) throw, which jumps to the outer
        			// catch before the table is cleared or any point is written.
        			if(coordenadas.compareTo("")!=0){
                    		valor1 = "0";
                    		valor2 = "0";
                    		valor3 = "0";
        					//OBTENER DISTANCIA
	        				valor1 = coordenadas.substring(0,coordenadas.indexOf("|"));
	        				resultado = coordenadas.substring(coordenadas.indexOf("|")+1,coordenadas.length());
        			}
	        				
	        				//OBTENER AC,DES,ELE
        					hayruta = true;
	         				distancia = 0.0;
	         				subida = 0.0;
	         				bajada = 0.0;
	         				miele = -1.0;
	         				miele1 = -1.0;
	        				valor2 = "0";
	        				valor3 = "0";
	        				if(resultado.compareTo("")!=0){
	        					valor2 = resultado.substring(0,resultado.indexOf("|"));
	        					resultado = resultado.substring(resultado.indexOf("|")+1,resultado.length());
	        				}
	        				valor3 = "0";
	        				if(resultado.compareTo("")!=0){
	        					valor3 = resultado.substring(0,resultado.indexOf("|"));
	        					resultado = resultado.substring(resultado.indexOf("|")+1,resultado.length());
	        				}
	        				
	        				valor4 = "0";
		        			if(resultado.compareTo("")!=0){
		        				valor4 = resultado.substring(0,resultado.indexOf("|"));
		        				resultado = resultado.substring(resultado.indexOf("|")+1,resultado.length());
		        			}
		        			
		        			valor5 = "0";
		        			if(resultado.compareTo("")!=0){
		        				valor5 = resultado.substring(0,resultado.indexOf("|"));
		        				resultado = resultado.substring(resultado.indexOf("|")+1,resultado.length());
		        			}
		        			
		        			valor6 = "0";
			        		if(resultado.compareTo("")!=0){
			        			valor6 = resultado.substring(0,resultado.indexOf("|"));
			        			resultado = resultado.substring(resultado.indexOf("|")+1,resultado.length());
			        		}
			        		
			        		valor7 = "0";
		        			if(resultado.compareTo("")!=0){
		        				valor7 = resultado.substring(0,resultado.indexOf("|"));
		        				resultado = resultado.substring(resultado.indexOf("|")+1,resultado.length());
		        			}
		        			
		        			starttime="";
		        			if(resultado.compareTo("")!=0){
		        				starttime = resultado.substring(0,resultado.indexOf("|"));
		        				resultado = resultado.substring(resultado.indexOf("|")+1,resultado.length());
		        			}
		        			
		        			endtime="";
		        			if(resultado.compareTo("")!=0){
		        				endtime = resultado.substring(0,resultado.indexOf("|"));
		        				resultado = resultado.substring(resultado.indexOf("|")+1,resultado.length());
		        			}
		        			
		        			// The last field is taken without advancing resultado; the duration is
		        			// reset before it is recomputed further down.
		        			duracionRuta="";
		        			if(resultado.compareTo("")!=0){
		        				duracionRuta = resultado.substring(0,resultado.indexOf("|"));
		        			}
		        			
				        				//Borramos y ponemos el sql precompilado
				        				vaciartabla(nombretabla);
		    							nBD.beginTransaction();
		    							// Compiling once and rebinding per point keeps the whole
		    							// loop to one prepared statement inside one transaction.
		    							statement = nBD.compileStatement(sql);
		    							
		    							//SOLO SI HAY DATOS-LEEMOS EN TABLA-SINO METEMOS EN TABLA
		    							int hayenlace = 0;
		    							
		    							try{
									            		//Ruta actual
										        		Cursor c = null;
											    		// No DETREALIZADAS row with this idDet means the
											    		// points have not been mirrored yet, so hayenlace
											    		// becomes 1; an existing group, or a failed query,
											    		// leaves it 0 and nothing is written there.
											    		c = Select(GetSql(16) + " where ID_DETREALIZADAS = " + idDet);
											    		c.moveToFirst();
											    		if (c.isAfterLast()) {
											    				hayenlace = 1;
											    		}
		    										
		    							}catch (Exception e){}
		    							SQLiteStatement statementdet;
		    							
		    							// The detail statement is compiled only when it will be
		    							// used; otherwise it stays null and the loop never touches
		    							// it.
		    							if(hayenlace == 1){											    		    					
											    		    	//SQL 
																String sqldet="INSERT OR REPLACE INTO DETREALIZADAS" + " (ID_DETREALIZADAS,LATITUD,LONGITUD )  VALUES ( ?, ?, ?)";
																statementdet = nBD.compileStatement(sqldet);																			
							    		}else{
							    			statementdet = null;
							    		}
		    							
                                //GRABAR DATOS - DATOS DE LA LISTA
					        				latAnt="0.0";
					    					lonAnt="0.0";
					    					lonPrevia="0";
					    					lat="0";
					    			        lon="0";
					    			        velAnt = "0";
					    			        vel = velAnt;
					    			        eleAnt="0";
					    			        ele = eleAnt;
					    			        eleMin=-1.0;
					    					eleMax=-1.0;
					    					Velrealizadas=-1.0;
					    					miele1 = -1.0;
         	        		                miele = -1.0;
         	        		                aele = 0.0;
         	        		                subida=0.0;
         	        		                distancia=0.0;
         	        		                bajada=0.0;
                                        for (int a = 0; a < mirutas.size(); a++)
                                        {
                                        	
                                        	// Only the first point's time is kept as the start;
                                        	// the end time is overwritten on every pass, so it
                                        	// ends as the last point's.
                                        	if(a == 0 ){  //Aprovechamos para sacar la hora de inicio
                                        		 fechahini = mirutas.get(a).gettime().toString();
                                        	}	
                                        	
                                        			//LATITUD-LONGITUD
		        	        			    		lat = mirutas.get(a).getlat().toString();
		        	        			    		// An empty value is stored as "0"; unlike longitude,
		        	        			    		// latitude has no fallback to the previous point.
		        	        			    		if(lat.compareTo("")==0)
		        	        			    						lat = "0";
		        	        			    	  
		        	        			    		lon = mirutas.get(a).getlon().toString();
					        	        			if(lon.compareTo("")==0)
					        	        			   				lon = "0";
		        	        			    		
		        	        			    		//METER EN TABLA DETREALIZADAS
	        	        			    		    if(hayenlace == 1){
			        	        			    						// DETREALIZADAS receives the raw coordinates, before
			        	        			    						// the longitude fallback below is applied.
			        	        			    						statementdet.bindLong(1, idDet);
			        	        			    						statementdet.bindDouble(2,Double.parseDouble(lat));
			        	        			    						statementdet.bindDouble(3, Double.parseDouble(lon));
																	statementdet.execute();
																	statementdet.clearBindings();
	        	        			    		}
					    				    	
					    				    	//Sin longitud se usa la del punto anterior
					    				    	if(lon.compareTo("")==0 || lon.compareTo("0.0")==0 || lon.compareTo("0")==0){
					    				    					 lon =lonPrevia;
					    				    	}
					    				    	
		        	        			        //Elevacion
		        					        	ele = mirutas.get(a).getele().toString();
		        					        	// A missing or zero elevation reuses the previous
		        					        	// point's stored value, so the row keeps a height
		        					        	// without changing the min, max or climb figures.
		        					        	if(ele.compareTo("")==0|| ele.compareTo("0.0")==0|| ele.compareTo("0")==0)
		        					        				ele = eleAnt; //Cogemos el anterior
		        					        	        					        	
		        	        			    	vel = mirutas.get(a).getvel().toString();
		        	        			     	if(vel.compareTo("")==0)
		        	        			     					vel = "0";
		        	        			    		 
		        	        			    	// Zero speed is replaced by the last non-zero speed,
		        	        			    	// velAnt; a non-zero speed becomes the new velAnt.
		        	        			    	if(vel.compareTo("0.0")==0 || vel.compareTo("0")==0 || vel.compareTo("")==0){
		        	        			    			vel =  velAnt;
		        	        			    	}else{velAnt = vel;}
		        	        			    					        	        			    							        	        			    							
                                        			 
        	        			    		 // From the second point on, distance is added only
        	        			    		 // when both coordinates are non-zero, and only then
        	        			    		 // does the point become the reference, so zero points
        	        			    		 // are bridged: the next valid point measures from the
        	        			    		 // last valid one.
        	        			    		 if (a != 0) {
		                                        			 //Distancia--No calculamos si son ceros
	            		                                     if(lat.compareTo("0")!=0 && 
		        			                                	lat.compareTo("0.0")!=0 && 
		         			                                	lon.compareTo("0")!=0 && 
		         			                                	lon.compareTo("0.0")!=0 ){ 		         			                                				
			         			                                	distancia += util.distance(Double.valueOf(lat), Double.valueOf(lon),Double.valueOf(latAnt), Double.valueOf(lonAnt));
					        		                                latAnt=lat;
							        		                        lonAnt=lon;
						    		                    }
        	        			    		 }else{
	        	        			    		 				// The first point is always the initial reference,
	        	        			    		 				// even when zero, and the distance starts at 0.
	        	        			    		 				latAnt=lat;
								        		                lonAnt=lon;
								        		                distancia=0.0;
        	        			    		 }
        	        			    		 
        	        			    		 // hayruta is already true here, so this block runs
        	        			    		 // for every point with a non-zero elevation.
        	        			    		 if (hayruta){				 
        					        			//Elevacion Acumulado
        					        			if (ele.compareTo("")!=0 && ele.compareTo("0.0")!=0 && ele.compareTo("0")!=0){										        		                  
											        					aele = Double.valueOf(ele);
						        		                        		// The first non-zero elevation stays in miele and is
						        		                        		// reported as the fourth field.
						        		                        		if(miele==-1.0)
						        		       		                    miele= aele;
						        		       		                    // miele1 only moves up, to each new high, and climb
						        		       		                    // adds each rise cut to whole units; for 100, 120,
						        		       		                    // 110, 130 it adds 20 then 10, giving 30, the
						        		       		                    // maximum minus the first value up to that
						        		       		                    // truncation.
						        		       		                    if (miele1!=-1.0){
						        					        				//SUBIDA
						        				        	                if (aele > miele1)
						        				        	                {
						        				        	                	if (aele>miele1)
						        				        	                    {
							        				        	                    	 subida += (int)(aele - miele1);
						        				        	                            }else{
							        				        	                        	 bajada += (int)(miele1 - aele);
						        				        	                            }
						        				        	                        		
						        				        	                      	miele1=aele;
						        				        	                }				        		                 
						        		       		                  }else{
						        		       		                  					miele1=aele;
						        		       		                  }					        		                  
						        		                          
									        		                   // Minimum and maximum are taken over non-zero
									        		                   // elevations only.
									        		                   if((eleMin==-1.0)||(aele<eleMin)) eleMin= aele;
									        		                   if((eleMax==-1.0)||(aele>eleMax)) eleMax= aele;
        					        			}//if elevacion
        	        			    		 }
        	        			    	
                                        // Top speed is the largest vel after the zero fallback; it
                                        // starts at -1.0, so any real speed replaces it.
                                        if (Velrealizadas < Double.valueOf(vel)) Velrealizadas = Double.valueOf(vel);
                                        	
                                        	// Each row stores the cumulative distance so far in
                                        	// METROS, not the segment length.
                                        	fechahfin = mirutas.get(a).gettime().toString();
                                            statement.bindString(1, "");
                                            statement.bindDouble(2, Double.valueOf(lat));
                                            statement.bindDouble(3, Double.valueOf(lon));
                                            statement.bindDouble(4, Double.valueOf(ele));
                                            statement.bindString(5, "");
                                            statement.bindDouble(6, distancia);
                                            statement.bindDouble(7, Double.valueOf(vel));
                                            statement.execute();
                                            statement.clearBindings();
                                            // These remember what was written for this point and
                                            // feed the longitude and elevation fallbacks of the
                                            // next one.
                                            lonPrevia = lon;
                                            eleAnt = ele;
                                        }// FOR
                                        
                                        //BAJADA--Se recalcula recorriendo la lista desde la elevacion maxima
                                        bajada = 0.0;
                                        // Descent is recomputed from scratch. The reference starts
                                        // at the maximum, and each point lower than the current
                                        // reference adds the drop and becomes the new reference.
                                        // Example: 100, 120, 110, 130 with maximum 130 counts only
                                        // 100, giving 30. A missing or zero elevation is skipped,
                                        // as in the first loop.
                                        Double eleRef = eleMax;
                                        for (int b = 0; b < mirutas.size(); b++)
                                        {
                                        	// Empty text becomes "0" so Double.valueOf does not
                                        	// throw and the non-zero test skips the point.
                                        	String eleBajada = mirutas.get(b).getele().toString();
                                        	if(eleBajada.compareTo("")==0)
                                        		eleBajada = "0";
                                        	Double valorEle = Double.valueOf(eleBajada);
                                        	if (valorEle != 0 && valorEle < eleRef)
                                        	{
                                        		bajada += (int)(eleRef - valorEle);
                                        		eleRef = valorEle;
                                        	}
                                        }// FOR
				}catch (Exception e){
					e.printStackTrace();
				}	
        				
        		
        		nBD.setTransactionSuccessful();
				nBD.endTransaction();
				
            //Formatear Salida
				
				//Altitud Min y Max		 	 		
				if (hayruta){
					
			            //DISTANCIA
			    		  if(distancia==0.0){valor1="0.0";
			    		  }else{
			    			  // Rounds to two decimals, half up: 12.3456 gives 1234.56 + 0.5 =
			    			  // 1235.06, cut to 1235, so 12.35. If the rounded value is 0, valor1
			    			  // keeps the value parsed from coordenadas.
			    			  int iParte1 = (int)((distancia*100.0)+.5);
			    	          double parte1 = iParte1;
			    		      parte1 = parte1 / 100.0;
			    			  if(parte1!=0)
			    	    	  		valor1 = String.valueOf(parte1);
			    		  }     		  
					
						  // Climb and the figures below use the same two-decimal rounding; an
						  // exact zero becomes the literal "0.0".
						  if(subida==0.0){valor2="0.0";
						  }else{
							  int iParte1 = (int)((subida*100.0)+.5);
			        		  double parte1 = iParte1;
			        		  parte1 = parte1 / 100.0;		        		  
			        		  valor2 = String.valueOf(parte1);
						  }
						  	        		  
		        		  if(bajada==0.0){valor3="0.0";
		        		  }else{
		        			  int iParte1 = (int)((bajada*100.0)+.5);
		        	          double parte1 = iParte1;
		        		      parte1 = parte1 / 100.0;       
		        			  valor3 = String.valueOf(parte1);
		        		  }       		  
		        		
		        		  // valor6 is the minimum, valor4 the first, valor5 the last and valor7
		        		  // the maximum non-zero elevation.
		        		  if(eleMin==0.0){valor6="0.0";  
		        		  }else{       			         			   
		        			  int iParte1 = (int)((eleMin*100.0)+.5);
		        	          double parte1 = iParte1;
		        		      parte1 = parte1 / 100.0;
		        			  valor6 = String.valueOf(parte1);		        		 
		        		  }
		        		  //Elevacion Inicial
		        		  if(miele==0.0){
			        	     valor4="0.0";  
			        	  }else{       			         			   
			        	      int iParte1 = (int)((miele*100.0)+.5);
			        	      double parte1 = iParte1;
			        		  parte1 = parte1 / 100.0;
			        		  valor4 = String.valueOf(parte1);		        		 
		        		  }       		  
		        			       		  
		        		//Elevacion Final
		        		  if(aele==0.0){
			        	     valor5="0.0";  
			        	  }else{       			         			   
			        	      int iParte1 = (int)((aele*100.0)+.5);
			        	      double parte1 = iParte1;
			        		  parte1 = parte1 / 100.0;
			        		  valor5 = String.valueOf(parte1);		        		 
		        		  }       		  
		        		
		        		   //Elevacion maxima
		        		  if(eleMax==0.0){valor7="0.0";  
		        		  }else{       			         			   
		        			  int iParte1 = (int)((eleMax*100.0)+.5);
		        	          double parte1 = iParte1;
		        		      parte1 = parte1 / 100.0;
		        			  valor7 = String.valueOf(parte1);		        		 
		        		  }		        		  
        		   
		 		}//if hayruta             

    		  //VELOCIDAD REALIZADAS
    		  if(Velrealizadas==0.0){Velrealizadas=0.0;
    		  }else{
    			  // Top speed gets the same two-decimal rounding and is appended as a number
    			  // rather than text.
    			  int iParte1 = (int)((Velrealizadas*100.0)+.5);
    	          double parte1 = iParte1;
    		      parte1 = parte1 / 100.0;       
    		      Velrealizadas = parte1;
    		  }        		  
    		  
    		  //TIEMPO TOTAL SALIDA Y LLEGADA        		  
				try{	
				 	Date date1 = null;
				 	Date date2 = null;
				 	
					Calendar cal = Calendar.getInstance();
					// Point times are read as yyyyMMdd_HHmmss; six zeros are appended and the
					// first 15 characters parsed, so "20210305_1012" reads as 10:12:00.
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
					SimpleDateFormat formateador = new SimpleDateFormat("HH:mm:ss");
					// The duration parsed from coordenadas is dropped here; it stays empty unless
					// both times parse.
					duracionRuta = "";
					
					try {
							String mifecha = fechahini + "000000";
							date1 = simpleDateFormat.parse(mifecha.substring(0, 15));
							// If a time cannot be parsed, starttime or endtime keeps the value
							// read from coordenadas.
							starttime = formateador.format(date1);
					} catch (Exception err) {
							err.printStackTrace();
					}				 						 
							
				 	try {
						    	String mifecha = fechahfin + "000000";
						    	date2 = simpleDateFormat.parse(mifecha.substring(0,15));
						    	endtime = formateador.format(date2);		    	
							} catch (Exception err) {
								err.printStackTrace();
							}

				 	try {
							// The difference in milliseconds is shown as a GMT clock time, so
							// 10:12:00 to 12:45:30 gives "02:33:30"; a span of 25 hours wraps to
							// "01:00:00". A null date from a failed parse throws here and is
							// caught, leaving the duration empty.
							cal.setTimeInMillis(date2.getTime() - date1.getTime() );
							SimpleDateFormat formateador2 = new SimpleDateFormat("HH:mm:ss", new Locale("ES"));
							formateador2.setTimeZone(TimeZone.getTimeZone("GMT"));
							duracionRuta = formateador2.format(cal.getTime());
						} catch (Exception err) {
								err.printStackTrace();
						}							

				}catch (Exception e){
				    		     e.printStackTrace(); 
				}//Try	 	
		
		//FORMAR FRASE SALIDA
		resultado = valor1 + "|" + valor2 + "|" + valor3 + "|" + valor4 + "|" + valor5 + "|"
		+ valor6 + "|"+ valor7 + "|" + starttime + "|" + endtime + "|" + duracionRuta + "|"  + Velrealizadas + "|";
	
		// Returns eleven pipe-terminated fields; the first ten match the layout parsed from
		// coordenadas, so the result can be passed back in.
		return resultado;
	}//Public string Return
	
	
	/**
	 * Writes every coordinate into DETREALIZADAS under idDet inside one transaction. It skips the
	 * existence check that insertCargarGrafica makes, so calling it for an id that already has
	 * points adds a second copy.
	 */
	public void crear_detrealizadasbd(long idDet, ArrayList<Coordenada> coordenadas)
	{
		
        SQLiteStatement statement;
        Double lat=-1.0;
        Double lon=-1.0;
       
									//SQL 
									String sql="INSERT OR REPLACE INTO DETREALIZADAS" + " (ID_DETREALIZADAS,LATITUD,LONGITUD )  VALUES ( ?, ?, ?)";
				    				nBD.beginTransaction();
				    				statement = nBD.compileStatement(sql);									
				    				
				    				for (int a = 0; a < coordenadas.size(); a++)
        	    	               {
				    					// A point whose latitude or longitude cannot be read or
				    					// parsed is stored as 0,0 rather than skipped, so each
				    					// list entry yields one row.
				    					try{lat = Double.parseDouble(coordenadas.get(a).getlat().toString());
				    					lon = Double.parseDouble(coordenadas.get(a).getlon().toString());
				    					}catch (Exception e){
				    						e.printStackTrace();
				    						lat = 0.0;
				    						lon = 0.0;
				    					}
				    					
				    					statement.bindLong(1, idDet);
				    					statement.bindDouble(2,lat);
				    					statement.bindDouble(3, lon);
									statement.execute();
									statement.clearBindings();									
				    		   }//for
				    				
				    				nBD.setTransactionSuccessful();
		    						nBD.endTransaction();
       				
	}//Public det
		
	
	
	/**
	 * Inserts into the table named by atabla with the extra IDINTERNO column; among the tables
	 * created here only RUTACARGADAMODI has that column.
	 */
	public long crearEntrada_ruta_cargadamodi(String atabla,String idinterno, String atitle, Double alat, Double alon, String atime, Double aele, Double metros, Double vel)
	{
		try{
					 ContentValues valores = new ContentValues();
					 valores.put("IDINTERNO", idinterno);
					 valores.put("TITULO", atitle);
					 valores.put("LATITUD", alat);
					 valores.put("LONGITUD", alon);
					 valores.put("ALTITUD", aele);
					 valores.put("FECHA", atime);
					 valores.put("METROS", metros);
					 valores.put("VELOCIDAD", vel);
					 return nBD.insert(atabla, null, valores);
		}catch (Exception e){
			e.printStackTrace();
			return 0;
		}			
	}
	
	/**
	 * Overload without IDENLACE, matching the PARADAS_I and PARADAS_V layout; every value, speed
	 * and distance included, is stored as text.
	 */
	public long crearEntrada_ruta_N_TABLA_PARADAS(String atabla,String horainicio,String horafin,String tiempo, String velmax,String km)
	{
		try{
					 ContentValues valores = new ContentValues();
					 valores.put("HORAINICIO", horainicio);
					 valores.put("HORAFIN", horafin);
					 valores.put("TIEMPO", tiempo);
					 valores.put("VELOCIDAD", velmax);
					 valores.put("KM", km);
					 return nBD.insert(atabla, null, valores);
		}catch (Exception e){
			e.printStackTrace();
			return 0;
		}			
	}
	
	/**
	 * Overload that also sets IDENLACE, which only PARADAS has; the text id goes into an INTEGER
	 * column, where SQLite stores numeric text as an integer.
	 */
	public long crearEntrada_ruta_N_TABLA_PARADAS(String atabla,String idenlace,String horainicio,String horafin,String tiempo, String velmax,String km)
	{
		try{
					 ContentValues valores = new ContentValues();
					 valores.put("IDENLACE",idenlace);
					 valores.put("HORAINICIO", horainicio);
					 valores.put("HORAFIN", horafin);
					 valores.put("TIEMPO", tiempo);
					 valores.put("VELOCIDAD", velmax);
					 valores.put("KM", km);
					 return nBD.insert(atabla, null, valores);
		}catch (Exception e){
			e.printStackTrace();
			return 0;
		}			
	}
	
	/**
	 * Same columns as crearEntrada_RUTA, written to whichever table atabla names, such as
	 * RUTACARGADA or RUTACARGADA2.
	 */
	public long crearEntrada_RUTA_CARGADA(String atabla,String atitle, Double alat, Double alon, String atime, Double aele, Double metros, Double vel)
	{
		try{
					 ContentValues valores = new ContentValues();
					 valores.put("TITULO", atitle);
					 valores.put("LATITUD", alat);
					 valores.put("LONGITUD", alon);
					 valores.put("ALTITUD", aele);
					 valores.put("FECHA", atime);
					 valores.put("METROS", metros);
					 valores.put("VELOCIDAD", vel);
					 return nBD.insert(atabla, null, valores);
		}catch (Exception e){
			e.printStackTrace();
			return 0;
		}			
	}	

	/**
	 * Adds a PDI row; IDENLACE is an Integer here to match PDI's INTEGER column, while ELE and WWW
	 * are kept as text.
	 */
	public long crearEntrada_PDI(String tipo, Double alat, Double alon, String sonido, Integer idenlace, String cmt, String des, String ele, String www)
	{
		try{
					 ContentValues valores = new ContentValues();
					 valores.put("TIPO", tipo);
					 valores.put("LATITUD", alat);
					 valores.put("LONGITUD", alon);
					 valores.put("SONIDO", sonido);
					 valores.put("IDENLACE", idenlace);
					 valores.put("CMT", cmt);
					 valores.put("DES", des);					 
					 valores.put("ELE", ele);
					 valores.put("WWW", www);
					 return nBD.insert(N_TABLA_PDI, null, valores);
		}catch (Exception e){
			e.printStackTrace();
			return 0;
		}			
	}
	
	
	/**
	 * Same as crearEntrada_PDI but into PDICARGADA, where IDENLACE is a TEXT column and so is
	 * taken as a String.
	 */
	public long crearEntrada_PDICARGADA(String tipo, Double alat, Double alon, String sonido, String idenlace, String cmt, String des, String ele, String www)
	{
		try{
					 ContentValues valores = new ContentValues();
					 valores.put("TIPO", tipo);
					 valores.put("LATITUD", alat);
					 valores.put("LONGITUD", alon);
					 valores.put("SONIDO", sonido);
					 valores.put("IDENLACE", idenlace);
					 valores.put("CMT", cmt);
					 valores.put("DES", des);					 
					 valores.put("ELE", ele);
					 valores.put("WWW", www);
					 return nBD.insert(N_TABLA_PDICARGADA, null, valores);
		}catch (Exception e){
			e.printStackTrace();
			return 0;
		}			
	}
	
    /**
     * An empty where clause leaves the delete unfiltered, so every row of atabla is removed; the
     * row count that delete returns is dropped.
     */
    public void vaciartabla(String atabla)
    {
    	nBD.delete(atabla, "", null);
    }
    
    /**
     * condicion is raw SQL with no bound arguments, and a null one removes all rows.
     */
    public void borrarRegistro(String atabla,String condicion)
    {
    	nBD.delete(atabla, condicion, null);
    }
    
    /**
     * Runs raw SQL with no bound arguments; the caller owns the returned cursor and must close it.
     */
    public Cursor Select(String consulta)  
    {
		return nBD.rawQuery(consulta,null);  
    }
    
    /**
     * Returns canned query prefixes by number; those ending in where or '=' need the caller to
     * append the condition, e.g. GetSql(2) + 5 gives "Select * from PDI where IDENLACE = 5".
     * Numbers without a case, such as 4 or 11, return an empty string.
     */
    public String GetSql(Integer mitipo){
		switch (mitipo){      
			case  0: return "Select * from " + N_TABLA_RUTA;
			case  1: return "Select * from " + N_TABLA_PDI;
			case  2: return "Select * from " + N_TABLA_PDI + " where IDENLACE = ";
			case  3: return "Select tipo,IDENLACE,LATITUD,LONGITUD from " + N_TABLA_PDI ;
			case  5: return "Select * from " + N_TABLA_PDICARGADA;							
			case  6: return "Select * from " + N_TABLA_PDICARGADA + " where IDENLACE = ";
			case  7: return "Select * from " + N_TABLA_RUTA_CARGADA;
			case  8: return "Select * from " + N_TABLA_RUTA_CARGADA2;
			case  9: return "Select id,latitud,longitud from " + N_TABLA_RUTA_CARGADA + " where ";
			case  10: return "Select * from " + N_TABLA_INCIDENCIAS;			
			case  12: return "Select id,ALTITUD,METROS from " + N_TABLA_RUTA_CARGADA + " where ";
			case  13: return "Select id,latitud,longitud from " + N_TABLA_RUTA;
			case  14: return "Select * from " + N_TABLA_REALIZADAS + " where ";
			case  15: return "Select * from " + N_TABLA_AMIGOS;
			case  16: return "Select * from " + N_TABLA_DETREALIZADAS;
			case  17: return "Select * from " + N_TABLA_PARADAS_V;
			case  18: return "Select * from " + N_TABLA_PARADAS + " where IDENLACE =";
			case  19: return "Select * from " + N_TABLA_PARADAS_I ;
			case  20: return "Select * from " + N_TABLA_MUNICIPIO;
			case  21: return "Select id,latitud,longitud from " + N_TABLA_MUNICIPIO + " where ";
			case  22: return "Select id,ALTITUD,METROS from " + N_TABLA_MUNICIPIO + " where ";
		}
		return "";
    }
    
	/**
	 * Creates the schema on first open and migrates older versions; every table name and the
	 * version come from the outer class's constants.
	 */
	private static class Dbroute extends SQLiteOpenHelper
	{
		public Dbroute(Context ctx)
		{
			// A null factory makes the helper use the default cursor factory.
			super(ctx, N_BD, null, VERSION_BD);
		}

		/**
		 * Each CrearTabla method issues CREATE TABLE and then its indexes, without IF NOT EXISTS;
		 * the ones without a try throw when the table already exists, the ones with a try only
		 * print the error.
		 */
		public void CrearTablaAmigos (SQLiteDatabase bd){
					// Creando tabla AMIGOS
					bd.execSQL("CREATE TABLE " + N_TABLA_AMIGOS +" (ID INTEGER PRIMARY KEY AUTOINCREMENT,MAIL TEXT,MARCADO INTEGER);");
					// Creando Indices  en AMIGOS
					bd.execSQL("Create Index " + N_TABLA_AMIGOS + "ID_IDX ON " + N_TABLA_AMIGOS +"(ID);");	
		}

		/**
		 * The upgrade path adds TELEFONO, TELEFONOSMS, TEXTOSMS and TIEMPORUTA with ALTER TABLE in
		 * this same order; the indexes pair TIPO with each sortable column, TIEMPOO being the
		 * seconds form of TIEMPO.
		 */
		public void CrearTablaRealizadas (SQLiteDatabase bd){
					// Creando tabla REALIZADAS
					bd.execSQL("CREATE TABLE " + N_TABLA_REALIZADAS +" (ID INTEGER PRIMARY KEY AUTOINCREMENT,TIPO INTEGER,RUTA TEXT,NOMBRE TEXT,KM DOUBLE,DP DOUBLE,DN DOUBLE,TIEMPO TEXT,CIRCULAR INTEGER,FECHA DATETIME,TIEMPOO INTEGER,TELEFONO TEXT,TELEFONOSMS TEXT,TEXTOSMS TEXT,TIEMPORUTA TEXT);");
					// Creando Indices  en REALIZADAS
					bd.execSQL("Create Index " + N_TABLA_REALIZADAS + "ID_IDX ON " + N_TABLA_REALIZADAS +"(ID);");	
					bd.execSQL("Create Index " + N_TABLA_REALIZADAS + "TIKM_IDX ON " + N_TABLA_REALIZADAS +"(TIPO,KM);");
					bd.execSQL("Create Index " + N_TABLA_REALIZADAS + "TIDP_IDX ON " + N_TABLA_REALIZADAS +"(TIPO,DP);");
					bd.execSQL("Create Index " + N_TABLA_REALIZADAS + "TIDN_IDX ON " + N_TABLA_REALIZADAS +"(TIPO,DN);");
					bd.execSQL("Create Index " + N_TABLA_REALIZADAS + "TITIEMPO_IDX ON " + N_TABLA_REALIZADAS +"(TIPO,TIEMPOO);");
					bd.execSQL("Create Index " + N_TABLA_REALIZADAS + "TINOMBRE_IDX ON " + N_TABLA_REALIZADAS +"(TIPO,NOMBRE);");
					bd.execSQL("Create Index " + N_TABLA_REALIZADAS + "TIFECHA_IDX ON " + N_TABLA_REALIZADAS + "(TIPO,FECHA);");
		}
		
		public void CrearTablaParadas (SQLiteDatabase bd){
					// Creando tabla PARADAS
					bd.execSQL("CREATE TABLE " + N_TABLA_PARADAS +" (ID INTEGER PRIMARY KEY AUTOINCREMENT,IDENLACE INTEGER,HORAINICIO TEXT,HORAFIN TEXT,TIEMPO TEXT,VELOCIDAD TEXT,KM TEXT);");
					// Creando Indices  en PARADAS
					bd.execSQL("Create Index " + N_TABLA_PARADAS + "ID_IDX ON " + N_TABLA_PARADAS +"(ID);");	
					// The IDENLACE-then-ID index matches the IDENLACE lookup that GetSql(18)
					// builds.
					bd.execSQL("Create Index " + N_TABLA_PARADAS + "LALO_IDX ON " + N_TABLA_PARADAS +"(IDENLACE,ID);");
		}
		
		public void CrearTablaParadas_I (SQLiteDatabase bd){
					// Creando tabla PARADAS_I
					bd.execSQL("CREATE TABLE " + N_TABLA_PARADAS_I +" (ID INTEGER PRIMARY KEY AUTOINCREMENT,HORAINICIO TEXT,HORAFIN TEXT,TIEMPO TEXT,VELOCIDAD TEXT,KM TEXT);");
					// Creando Indices  en PARADAS_I
					bd.execSQL("Create Index " + N_TABLA_PARADAS_I + "ID_IDX ON " + N_TABLA_PARADAS_I +"(ID);");
		}
		
		public void CrearTablaParadas_V (SQLiteDatabase bd){
					// Creando tabla PARADAS_V
					bd.execSQL("CREATE TABLE " + N_TABLA_PARADAS_V +" (ID INTEGER PRIMARY KEY AUTOINCREMENT,HORAINICIO TEXT,HORAFIN TEXT,TIEMPO TEXT,VELOCIDAD TEXT,KM TEXT);");
					// Creando Indices  en PARADAS_V
					bd.execSQL("Create Index " + N_TABLA_PARADAS_V + "ID_IDX ON " + N_TABLA_PARADAS_V +"(ID);");
		}
		
		public void CrearTablaRuta (SQLiteDatabase bd){
					// Creando tabla RUTA
					bd.execSQL("CREATE TABLE " + N_TABLA_RUTA +" (ID INTEGER PRIMARY KEY AUTOINCREMENT,TITULO TEXT,LATITUD DOUBLE,LONGITUD DOUBLE,ALTITUD DOUBLE,FECHA TEXT,METROS DOUBLE,VELOCIDAD DOUBLE);");
					// Creando Indices  en RUTA
					bd.execSQL("Create Index " + N_TABLA_RUTA + "ID_IDX ON " + N_TABLA_RUTA +"(ID);");	
		}
		
		public void CrearTablaRuta_cargada (SQLiteDatabase bd){
					// Creando tabla RUTA_cargada
					bd.execSQL("CREATE TABLE " + N_TABLA_RUTA_CARGADA +" (ID INTEGER PRIMARY KEY AUTOINCREMENT,TITULO TEXT,LATITUD DOUBLE,LONGITUD DOUBLE,ALTITUD DOUBLE,FECHA TEXT,METROS DOUBLE,VELOCIDAD DOUBLE);");
					// Creando Indices  en RUTA_cargada
					bd.execSQL("Create Index " + N_TABLA_RUTA_CARGADA + "ID_IDX ON " + N_TABLA_RUTA_CARGADA +"(ID);");
					bd.execSQL("Create Index " + N_TABLA_RUTA_CARGADA + "LALO_IDX ON " + N_TABLA_RUTA_CARGADA +"(LATITUD,LONGITUD);");
		}
		
		public void CrearTablaRuta_municipio (SQLiteDatabase bd){
					// Creando tabla MUNICIPIO
					bd.execSQL("CREATE TABLE " + N_TABLA_MUNICIPIO +" (ID INTEGER PRIMARY KEY AUTOINCREMENT,TITULO TEXT,LATITUD DOUBLE,LONGITUD DOUBLE,ALTITUD DOUBLE,FECHA TEXT,METROS DOUBLE,VELOCIDAD DOUBLE);");
					// Creando Indices  en MUNICIPIO
					bd.execSQL("Create Index " + N_TABLA_MUNICIPIO + "ID_IDX ON " + N_TABLA_MUNICIPIO +"(ID);");
					bd.execSQL("Create Index "+ N_TABLA_MUNICIPIO + "LALO_IDX ON " + N_TABLA_MUNICIPIO +"(LATITUD,LONGITUD);");
		}	
		
		
		/**
		 * IDINTERNO is declared without a type, so SQLite gives it no type affinity and keeps
		 * values as they are passed.
		 */
		public void CrearTablaRuta_cargadamodi (SQLiteDatabase bd){
					// Creando tabla RUTA_cargadamodi
					bd.execSQL("CREATE TABLE " + N_TABLA_RUTA_CARGADAMODI +" (ID INTEGER PRIMARY KEY AUTOINCREMENT,IDINTERNO,TITULO TEXT,LATITUD DOUBLE,LONGITUD DOUBLE,ALTITUD DOUBLE,FECHA TEXT,METROS DOUBLE,VELOCIDAD DOUBLE);");
					// Creando Indices  en RUTA_cargadamodi
					bd.execSQL("Create Index " + N_TABLA_RUTA_CARGADAMODI + "ID_IDX ON " + N_TABLA_RUTA_CARGADAMODI +"(ID);");
					bd.execSQL("Create Index "+ N_TABLA_RUTA_CARGADAMODI + "IDINTERNO_IDX ON " + N_TABLA_RUTA_CARGADAMODI +"(IDINTERNO);");
		}

		public void CrearTablaRuta_cargada2 (SQLiteDatabase bd){
					// Creando tabla RUTA_cargada2
					bd.execSQL("CREATE TABLE " + N_TABLA_RUTA_CARGADA2 +" (ID INTEGER PRIMARY KEY AUTOINCREMENT,TITULO TEXT,LATITUD DOUBLE,LONGITUD DOUBLE,ALTITUD DOUBLE,FECHA TEXT,METROS DOUBLE,VELOCIDAD DOUBLE);");
					// Creando Indices  en RUTA_cargada2
					bd.execSQL("Create Index " + N_TABLA_RUTA_CARGADA2 + "ID_IDX ON " + N_TABLA_RUTA_CARGADA2 +"(ID);");
					bd.execSQL("Create Index "+ N_TABLA_RUTA_CARGADA2 + "LALO_IDX ON " + N_TABLA_RUTA_CARGADA2 +"(LATITUD,LONGITUD);");
		}		

	    /**
	     * PDI's index named ID_IDX covers IDENLACE, not ID; the try makes an existing table only
	     * print an error.
	     */
	    public void CrearTablaPdi (SQLiteDatabase bd){
			try{
					// Creando tabla PDI
					bd.execSQL("CREATE TABLE " + N_TABLA_PDI +" (ID INTEGER PRIMARY KEY AUTOINCREMENT,TIPO TEXT,LATITUD DOUBLE,LONGITUD DOUBLE,SONIDO TEXT,IDENLACE INTEGER,CMT TEXT,DES TEXT, ELE TEXT, WWW TEXT);");
					// Creando Indices en PDI
					bd.execSQL("Create Index " + N_TABLA_PDI + "ID_IDX ON " + N_TABLA_PDI +"(IDENLACE);");																
			}catch (Exception e){ e.printStackTrace();}			
	    }
	    
	    public void CrearTablaPdicargada (SQLiteDatabase bd){
			try{
					// Creando tabla PDICARGADA
					bd.execSQL("CREATE TABLE " + N_TABLA_PDICARGADA +" (ID INTEGER PRIMARY KEY AUTOINCREMENT,TIPO TEXT,LATITUD DOUBLE,LONGITUD DOUBLE,SONIDO TEXT,IDENLACE TEXT,CMT TEXT,DES TEXT, ELE TEXT, WWW TEXT);");
					// Creando Indices en PDICARGADA
					bd.execSQL("Create Index " + N_TABLA_PDICARGADA + "ID_IDX ON " + N_TABLA_PDICARGADA +"(ID);");																
			}catch (Exception e){ e.printStackTrace();}			
	    }	    
	    
		/**
		 * Besides ID, latitude and longitude are indexed alone and together.
		 */
		public void CrearTablaDetRealizadas(SQLiteDatabase bd){
			try{
					// Creando tabla DETREALIZADAS
					  bd.execSQL("CREATE TABLE " + N_TABLA_DETREALIZADAS +" (ID INTEGER PRIMARY KEY AUTOINCREMENT,ID_DETREALIZADAS INTEGER,LATITUD DOUBLE,LONGITUD DOUBLE);");
					// Creando Indices  en DETREALIZADAS
					bd.execSQL("Create Index " + N_TABLA_DETREALIZADAS + "ID_IDX ON " + N_TABLA_DETREALIZADAS +"(ID);");					
					bd.execSQL("Create Index " + N_TABLA_DETREALIZADAS + "LATITUD_IDX ON " + N_TABLA_DETREALIZADAS +"(LATITUD);");
					bd.execSQL("Create Index " + N_TABLA_DETREALIZADAS + "LONGITUD_IDX ON " + N_TABLA_DETREALIZADAS +"(LONGITUD);");
					bd.execSQL("Create Index " + N_TABLA_DETREALIZADAS + "LATLON_IDX ON " + N_TABLA_DETREALIZADAS +"(LATITUD,LONGITUD);");					
				}catch (Exception e){ e.printStackTrace();}
		}
		
		public void CrearTablaIncidencias (SQLiteDatabase bd){
			try{
					// Creando tabla INCIDENCIAS
					  bd.execSQL("CREATE TABLE " + N_TABLA_INCIDENCIAS +" (ID INTEGER PRIMARY KEY AUTOINCREMENT,FECHA TEXT,LUGAR TEXT,ERROR TEXT);");
					// Creando Indices  en INCIDENCIAS
					bd.execSQL("Create Index " + N_TABLA_INCIDENCIAS + "ID_IDX ON " + N_TABLA_INCIDENCIAS +"(ID);");					
				}catch (Exception e){ e.printStackTrace();}	
		}
		
		/**
		 * Runs only when the database file is new and creates all fourteen tables, so a fresh
		 * install needs no onUpgrade step.
		 */
		@Override
		public void onCreate(SQLiteDatabase bd)
		{
				CrearTablaRuta(bd);
				CrearTablaRuta_cargada(bd);
				CrearTablaRuta_municipio(bd);
				CrearTablaRuta_cargadamodi(bd);
				CrearTablaRuta_cargada2(bd);
				CrearTablaPdi(bd);
				CrearTablaPdicargada(bd);
				CrearTablaDetRealizadas(bd);
				CrearTablaIncidencias(bd);
				CrearTablaRealizadas(bd);
				CrearTablaAmigos(bd);
				CrearTablaParadas(bd);
				CrearTablaParadas_I(bd);
				CrearTablaParadas_V(bd);
		}

    /**
     * Receives the stored version as oldVersion and VERSION_BD as newVersion. Steps run in order:
     * TIEMPORUTA for version 28, MUNICIPIO for anything below 33, a rebuild of the point tables
     * below 28, then the stop tables below 30. From 29 only MUNICIPIO and PARADAS_V are created;
     * from 31 only MUNICIPIO.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
		if (newVersion > oldVersion){
			// A version-28 database already has the phone columns, so only TIEMPORUTA is added;
			// older ones get it in the block below.
			if(oldVersion ==28){
					try{
							db.execSQL("ALTER TABLE " + N_TABLA_REALIZADAS + " ADD COLUMN TIEMPORUTA TEXT;");
					}catch (Exception e){ e.printStackTrace();}
			}
			// Runs before the rebuild below, which does not drop MUNICIPIO, so the table created
			// here survives it.
			if(oldVersion < 33){
				CrearTablaRuta_municipio(db);
			}
		}
		
		if (newVersion > oldVersion && oldVersion < 28){
					try{
						    // REALIZADAS, DETREALIZADAS, INCIDENCIAS and AMIGOS are not dropped,
						    // so their rows survive; DETREALIZADAS and INCIDENCIAS are then
						    // created only if missing, their CREATE failures being caught.
						    db.execSQL("DROP table IF EXISTS " + N_TABLA_RUTA );
						    db.execSQL("DROP table IF EXISTS " + N_TABLA_RUTA_CARGADA );
						    db.execSQL("DROP table IF EXISTS " + N_TABLA_RUTA_CARGADAMODI );
						    db.execSQL("DROP table IF EXISTS " + N_TABLA_RUTA_CARGADA2 );						 
						    db.execSQL("DROP table IF EXISTS " + N_TABLA_PDI );
						    db.execSQL("DROP table IF EXISTS " + N_TABLA_PDICARGADA );
							}catch (Exception e){ e.printStackTrace();}
					//Crear Tablas
					CrearTablaRuta(db);
					CrearTablaRuta_cargada(db);
					CrearTablaRuta_cargadamodi(db);
					CrearTablaRuta_cargada2(db);
					CrearTablaPdi(db);
					CrearTablaPdicargada(db);
					CrearTablaDetRealizadas(db);
					CrearTablaIncidencias(db);
					
					
					if (newVersion == 22 ) CrearTablaRealizadas(db);
					// REALIZADAS is created here only when the stored schema predates 22.
					if (oldVersion < 22 && newVersion > 22){
								//Crear Tabla
								CrearTablaRealizadas(db);
					}//Realizadas
					
					if (newVersion == 26 ) 
						try {CrearTablaAmigos(db);}catch (Exception e){ e.printStackTrace();}
					// AMIGOS is created for schemas before 26, inside a try so an existing table
					// is tolerated.
					if (oldVersion < 26 && newVersion > 26){
								//Crear Tabla
								try {CrearTablaAmigos(db);}catch (Exception e){ e.printStackTrace();}
					}//AMIGOS
					
					if (newVersion == 28 ){ //Opciones de telefono
						try{ db.execSQL("ALTER TABLE " + N_TABLA_REALIZADAS + " ADD COLUMN TELEFONO TEXT;");
							 db.execSQL("ALTER TABLE " + N_TABLA_REALIZADAS + " ADD COLUMN TELEFONOSMS TEXT;");
							 db.execSQL("ALTER TABLE " + N_TABLA_REALIZADAS + " ADD COLUMN TEXTOSMS TEXT;");
						}catch (Exception e){ e.printStackTrace();}
					}
							
					// Adds the phone columns, then TIEMPORUTA, for databases older than 28, in the
					// order CrearTablaRealizadas has them. An ALTER on a column
					// that already exists throws, is caught, and skips the remaining ALTERs in
					// this block.
					if (oldVersion < 28 && newVersion > 28){ //Opciones de telefono
						try{ db.execSQL("ALTER TABLE " + N_TABLA_REALIZADAS + " ADD COLUMN TELEFONO TEXT;");
							 db.execSQL("ALTER TABLE " + N_TABLA_REALIZADAS + " ADD COLUMN TELEFONOSMS TEXT;");
							 db.execSQL("ALTER TABLE " + N_TABLA_REALIZADAS + " ADD COLUMN TEXTOSMS TEXT;");
							 db.execSQL("ALTER TABLE " + N_TABLA_REALIZADAS + " ADD COLUMN TIEMPORUTA TEXT;");
						}catch (Exception e){ e.printStackTrace();}						
					}					
		}
		
    	// Below version 29 all three stop tables are created. A version-29 database only gets
    	// PARADAS_V, so PARADAS and PARADAS_I are expected to exist there already.
    	if(newVersion > oldVersion && oldVersion < 29){
			CrearTablaParadas(db);
			CrearTablaParadas_I(db);
			CrearTablaParadas_V(db);
		}else{
			// A version-29 database only lacks PARADAS_V among the stop tables.
			if(newVersion > oldVersion && oldVersion == 29){
							CrearTablaParadas_V(db);
			}
		}
    }	
  }//DBROUTE
    
    
    /**
     * Converts the H:M:S part of tiempo, before any " - ", to seconds: "01:02:03 - x" gives 3600 +
     * 120 + 3 = 3723. Text without a colon, or text that does not split into three numbers such as
     * "1:30", returns 0; a null tiempo throws out of the method before the try.
     */
    private Integer Damevtiempoo(String tiempo){
    	Integer retorno = 0;
    	Integer hor = 0;
    	Integer min = 0;
    	Integer seg = 0;
    	
		if (tiempo.indexOf(":") != -1){
			try {
						tiempo = tiempo.split(" - ")[0];
						hor = Integer.valueOf(tiempo.substring(0, tiempo.indexOf(":")));
			            tiempo = tiempo.substring(tiempo.indexOf(":")+1,tiempo.length());
			            min = Integer.valueOf(tiempo.substring(0, tiempo.indexOf(":")));
			            seg = Integer.valueOf(tiempo.substring(tiempo.indexOf(":")+1,tiempo.length()));
			            retorno = ((hor*60)*60)+(min*60)+seg;
			}catch (Exception err) {err.printStackTrace();}	
		}    	

    	return retorno;
    }    
    
	/**
	 * Rewrites MAIL and MARCADO of the AMIGOS row with this id and returns the changed-row count,
	 * 0 on an exception.
	 */
	public long Update_amigos(String mail,Integer marcado,Integer idsearch)
	{
		try{
		 String where = "id=" + idsearch;
		 ContentValues valores = new ContentValues();
		 valores.put("MAIL", mail);
		 valores.put("MARCADO", marcado);	 				 	 			
		 return nBD.update(N_TABLA_AMIGOS, valores, where, null);
		}catch (Exception e){
		
			e.printStackTrace();
			return 0;
		}	
	}		
    
	/**
	 * Adds an AMIGOS row and returns its id, -1 from a failed insert or 0 on an exception.
	 */
	public long crearEntrada_amigos(String mail, Integer marcado)
	{
		 try{	
				 ContentValues valores = new ContentValues();
				 valores.put("MAIL", mail);
				 valores.put("MARCADO", marcado);				 
				 return nBD.insert(N_TABLA_AMIGOS, null, valores);
		 }catch (Exception e){			
				 e.printStackTrace();
				 return 0;
		 }
	}

    /**
     * Copies every PARADAS_I row into PARADAS under idEnlace; columns 1 to 5 of the select are
     * HORAINICIO, HORAFIN, TIEMPO, VELOCIDAD and KM, column 0 being ID. Any error stops the copy
     * silently, leaving the rows already inserted.
     */
    public void duplicartablas_PARADAS(long idEnlace)
    {
    	try{
			Cursor c = Select("select * from PARADAS_I" );  
			c.moveToFirst();
			
			c.moveToFirst();
			while (!c.isAfterLast()) {
				crearEntrada_ruta_N_TABLA_PARADAS
				("PARADAS",String.valueOf(idEnlace),c.getString(1),c.getString(2),c.getString(3),c.getString(4),c.getString(5));
				
				c.moveToNext();
			}
			
		   }catch (Exception e){}
    	
    }
    
    
}//class Db_route
