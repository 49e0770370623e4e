package com.qihoo.jiagu.axml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.util.TextUtils;

import pxb.android.axml.AxmlReader;
import pxb.android.axml.AxmlVisitor;
import pxb.android.axml.AxmlWriter;
import pxb.android.axml.NodeVisitor;

public class AXmlConverter {

    /**
     * This holds one attribute's five arguments exactly as they are passed to attr().
     */
    class BackupAttr {
        public BackupAttr(String ns, String name, int resourceId, int type, Object obj){
            this.ns = ns;
            this.name = name;
            this.resourceId = resourceId;
            this.type = type;
            this.obj = obj;
        }
        public String ns;
        public String name;
        public int resourceId;
        public int type;
        public Object obj;
    }

    /**
     * These are set by read(). Null means the attribute was not present. Values are Object because
     * the reader passes attribute values untyped.
     */
    Object package_name = null;
    Object temp_main_activity_name = null;
    Object main_activity_name = null;
    Object main_activity_process_name = null;
    Object temp_main_activity_process_name = null;
    Object original_application_name = null;
    Object application_process_name = null;
    Object version_name = null;
    Object version_code = null;
    Boolean internet_permission = false;
    Boolean phone_state_permission = false;
    Boolean network_state_permission = false;
    
    public Object getPackage_name() {
		return package_name;
	}

	public Object getTemp_main_activity_name() {
		return temp_main_activity_name;
	}

	public Object getMain_activity_name() {
		return main_activity_name;
	}

	public Object getMain_activity_process_name() {
		return main_activity_process_name;
	}

	public Object getTemp_main_activity_process_name() {
		return temp_main_activity_process_name;
	}

	public Object getOriginal_application_name() {
		return original_application_name;
	}

	public Object getApplication_process_name() {
		return application_process_name;
	}

	public Object getVersion_name() {
		return version_name;
	}

	public Object getVersion_code() {
		return version_code;
	}

	public Boolean getInternet_permission() {
		return internet_permission;
	}

	public Boolean getPhone_state_permission() {
		return phone_state_permission;
	}

	public Boolean getNetwork_state_permission() {
		return network_state_permission;
	}

	/**
	 * This reads and then rewrites the same file. read() fills the fields, and modify() overwrites
	 * the file with the changed tree.
	 */
	public static void main(String[] args) throws Exception {
        File file = new File("d:/11.xml");
        AXmlConverter axmlConverter = new AXmlConverter();
        axmlConverter.read(file);
        axmlConverter.modify(file);
    }

    /**
     * This only collects values into the fields. The visitor has no writer, so nothing is emitted.
     * Later matches overwrite earlier ones, and the permission flags only ever go from false to
     * true, so calling this again on another file accumulates results.
     */
    public void read(File file) throws Exception {

        InputStream is = new FileInputStream(file);
        byte[] xml = new byte[is.available()];
        is.read(xml);
        is.close();

        AxmlReader ar = new AxmlReader(xml);
       
        ar.accept(new AxmlVisitor() {
        	@Override
        	public NodeVisitor child(String ns, String name) {
        		NodeVisitor nv = super.child(ns, name);
        		return new NodeVisitor(nv) {
	        		@Override
					public void attr(String ns, String name, int resourceId, int type, Object obj) {
	        			 // The package attribute is matched by name only. The version attributes
	        			 // are also matched by their framework resource id, so they are found even
	        			 // when the name string is stripped.
	        			 if(name.equals("package")){
	        				 package_name = obj;
	                		}
	                		if(resourceId == 0x0101021c || name.equals("versionName")){
	                			version_name = obj;
	                		}
	                		if(resourceId == 0x0101021b || name.equals("versionCode")){
	                			version_code = obj;
	                		}
	    					
	    			}
	        		
	        		@Override
                	public NodeVisitor child(String ns, String name) {
	        			NodeVisitor nv = super.child(ns, name);
	        			if(name.equals("uses-permission")){	                		
	                		return new NodeVisitor(nv) {
	                			@Override
	                        	public void attr(String ns, String name, int resourceId, int type, Object obj) {
	                        		// 16842755 is the resource id the framework assigns to
	                        		// android:name. It is tested alongside the plain name, so
	                        		// either form matches.
	                        		if(resourceId == 16842755 || name.equals("name")){
	                        			if(obj.equals("android.permission.INTERNET")){
	                        				internet_permission = true;
	                        			}
	                        			if(obj.equals("android.permission.READ_PHONE_STATE")){
	                        				phone_state_permission = true;
	                        			}
	                        			if(obj.equals("android.permission.ACCESS_NETWORK_STATE")){
	                        				network_state_permission = true;
	                        			}
	                            	}
	                    			
	                			}
							};
	                	}else if(name.equals("application")){
	                		return new NodeVisitor(nv) {
	                			@Override
	                        	public void attr(String ns, String name, int resourceId, int type, Object obj) {
	                        		if(resourceId == 16842755 || name.equals("name")){
	                        			original_application_name = obj;
	                            	}
	    	                		if(name.equals("process")){
	    	                			application_process_name = obj;
	    	                		}
	                    			
	                			}
	        					
	                			@Override
	                            public NodeVisitor child(String ns, String name) {
	                                // Only activity elements are wrapped. Other application
	                                // children, such as services, pass through without updating
	                                // the fields.
	                                if (!name.equals("activity")) {
	                                    return super.child(ns, name);
	                                }

	                                NodeVisitor nv = super.child(ns, name);
	                                return new NodeVisitor(nv) {
	                                	@Override
	    	                        	public void attr(String ns, String name, int resourceId, int type, Object obj) {
	    	                        		if(resourceId == 16842755 || name.equals("name")){
	                        				temp_main_activity_name = obj;
	    	                            	}
	    	                        		if(name.equals("process")){
	                        				temp_main_activity_process_name = obj;
	    	                        		}
	    	                    			
	    	                			}
	    	                			@Override
	    	        	                public NodeVisitor child(String ns, String name) {
	    	        	                	NodeVisitor nv = super.child(ns, name);
	    	        	                	if(name.equals("intent-filter")){
	    	        	                		return new NodeVisitor(nv) {
	    	        	                			@Override
	    	        	                        	public NodeVisitor child(String ns, String name) {
	    	        	                        		if(name.equals("category")){
	    	        	                        			// wraps this intent-filter's delegate, not a new child
	    	        	                        			return new NodeVisitor(this.nv) {
	    	        	                        			
	    	    	    			            	    	@Override
	    	    	    		            	   				public void attr(String ns, String name, int resourceId, int type, Object obj) {
	    	    	    		            	   					try{
	    	    	    		            	   						String tmpObj = (String)obj;
	    	    	    		            	   						// Any category attribute whose string contains
	    	    	    		            	   						// LAUNCHER promotes the enclosing activity.
	    	    	    		            	   						// temp_main_activity_name still holds that
	    	    	    		            	   						// activity's name because its attributes are visited
	    	    	    		            	   						// before its children.
	    	    	    		            	   						if(tmpObj.indexOf("LAUNCHER") != -1){
	    	    	    		            	   							main_activity_name = temp_main_activity_name;
	    	    	    		            	   							// temp_main_activity_process_name is not cleared
	    	    	    		            	   							// between activities. It holds the process of the
	    	    	    		            	   							// most recent activity that declared one, which may
	    	    	    		            	   							// not be this activity.
	    	    	    		            	   							if(temp_main_activity_process_name != null){
	    	    	    			        								     main_activity_process_name = temp_main_activity_process_name;
	    	    	    			        								}
	    	    	    		            	   						}
	    	    	    		            	   					}catch(Exception e){
	    	    	    		            	   						
	    	    	    		            	   					}
	    	    	    		            	   					
	    	    	                			        		}	
	    	    	    		            	   				
	    	    	    	            				};
	    	        	                        		}else{
	    	        	                        			return super.child(ns, name);
	    	        	                        		}
	    	        	                			}  	    						    
	    	        	                		};
	    	        	                	}else{
	    	        	                		return super.child(ns, name);
	    	        	                	}
	    	        	                	
	    	            	   				
	    	            			}
	    	        			  };
	                            }
	                    			
	                		};    	    						    
	                	}else{
	                		return super.child(ns, name);
	                	}
	    	                	
	    	   				
	    			}
			  };
    		}
       });
    }

    /**
     * 
     * @param xmlPath
     *            AndroidManifest.xml
     * @param chanelKey
     *            meta-data key
     * @param chanelValue
     *            meta-data value
     * @return true if the file was rewritten
     */
    public boolean makeChanel(String xmlPath, final String chanelKey,
                              final String chanelValue) {
        File file = new File(xmlPath);
        if (!file.exists()) {
            return false;
        }
        // An empty or null key or value returns false before the file is opened.
        if (TextUtils.isEmpty(chanelKey) || TextUtils.isEmpty(chanelValue)) {
            return false;
        }
        // The output stream is opened only after the whole tree has been converted. An exception
        // during reading or visiting therefore leaves the original file untouched, and the method
        // returns false.
        try {
            InputStream is = new FileInputStream(file);
            byte[] xml = new byte[is.available()];
            is.read(xml);
            is.close();
            AxmlReader ar = new AxmlReader(xml);
            AxmlWriter aw = new AxmlWriter();
            ar.accept(new AxmlVisitor(aw) {
                public NodeVisitor child(String ns, String name) {
                    NodeVisitor nv = super.child(ns, name);
                    return new NodeVisitor(nv) {
                        public NodeVisitor child(String ns, String name) {
                            NodeVisitor nv = super.child(ns, name);
                            // Only the application element is wrapped. Every other element is
                            // copied through unchanged.
                            if (!name.equals("application")) {
                                return nv;
                            }
                            return new NodeVisitor(nv) {
                                int got_meta_attrs = 0;
                                // The application's delegate is captured here so that end() can
                                // add a child to it.
                                final NodeVisitor super_anv = this.nv;

                                public NodeVisitor child(String ns, String name) {
                                    NodeVisitor nv = super.child(ns, name);
                                    if (!name.equals("meta-data")) {
                                        return nv;
                                    }
                                    return new NodeVisitor(nv) {
                                        public void attr(String ns, String name,
                                                        int resource_id,
                                                        int type,
                                                        Object obj) {
                                            if (resource_id == 16842755 ||
                                                    name.equals("name")) {
                                                if (obj.equals(chanelKey)) {
                                                    got_meta_attrs = 1;
                                                }

                                            }
                                            // The state is shared by every meta-data child of one
                                            // application element. 0 means the key was never seen,
                                            // 1 means a name matched and the next "value"
                                            // attribute is replaced, and 2 means the replacement
                                            // is done. The value is only replaced when the name
                                            // attribute arrives before the value attribute.
                                            if (got_meta_attrs == 1 &&
                                                    name.equals("value")) {
                                                // Type 3 marks a string value. A non-string value,
                                                // such as an integer or a reference, is recast as
                                                // type 3 because chanelValue is always a String.
                                                if (type == 3) {
                                                    super.attr(ns, name,
                                                            resource_id, type,
                                                            chanelValue);
                                                } else {
                                                    super.attr(ns,
                                                            name, resource_id,
                                                            3,
                                                            chanelValue);
                                                }
                                                got_meta_attrs = 2;
                                            } else {
                                                super.attr(ns, name,
                                                        resource_id, type, obj);
                                            }

                                        }

                                        public void end() {
                                            super.end();
                                        }
                                    };
                                }

                                public void end() {
                                    // This runs before super.end(), so the new meta-data is
                                    // emitted as the application's last child. It goes through
                                    // super_anv, the application's own delegate, so it is written
                                    // out but not seen by this wrapper's child() and attr() logic.
                                    if (got_meta_attrs == 0) {
                                        NodeVisitor new_meta = super_anv
                                                .child(null,
                                                        "meta-data");
                                        // The appended entry carries both attributes in the
                                        // android namespace. 16842788 is paired with value and
                                        // 16842755 with name, both as type 3 strings.
                                        new_meta.attr(
                                                "http://schemas.android.com/apk/res/android",
                                                "value", 16842788,
                                                3, chanelValue);
                                        new_meta.attr(
                                                "http://schemas.android.com/apk/res/android",
                                                "name", 16842755,
                                                3, chanelKey);
                                    }

                                    super.end();
                                }

                                ;
                            };
                        }

                        public void end() {
                            super.end();
                        }
                    };
                }
            });
            // The file is overwritten in place with the re-encoded binary manifest.
            byte[] modified = aw.toByteArray();
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(modified);
            fos.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * This has the same flow as makeChanel, but with a fixed key and fixed values. Unlike
     * makeChanel, it keeps the original type of an existing value attribute when writing the
     * string replacement.
     */
    public void modify(File file) throws Exception {

        final String metaKeyString = "UMENG";

        InputStream is = new FileInputStream(file);
        byte[] xml = new byte[is.available()];
        is.read(xml);
        is.close();

        AxmlReader ar = new AxmlReader(xml);

        AxmlWriter aw = new AxmlWriter();

        ar.accept(new AxmlVisitor(aw) {
            public NodeVisitor child(String ns, String name) {
                NodeVisitor nv = super.child(ns, name);
                return new NodeVisitor(nv) {
                    public NodeVisitor child(String ns, String name) {
                        NodeVisitor nv = super.child(ns, name);

                        if (!name.equals("application")) {
                            return nv;
                        }

                        return new NodeVisitor(nv) {

                            int got_meta_attrs = 0;
							final NodeVisitor super_anv = this.nv;

                            public NodeVisitor child(String ns, String name) {
                                NodeVisitor nv = super.child(ns, name);

                                if (!name.equals("meta-data")) {
                                    return nv;
                                }

                                return new NodeVisitor(nv) {
                                    public void attr(String ns, String name, int resource_id,
                                                     int type, Object obj) {
                                        if (resource_id == 16842755 || name.equals("name")) {
                                            if (obj.equals(metaKeyString)) {
                                                got_meta_attrs = 1;
                                            }
                                        }
                                        // The replacement keeps the incoming type, so a non-string
                                        // value attribute is rewritten with a string payload under
                                        // its old type.
                                        if (got_meta_attrs == 1 && name.equals("value")) {
                                            super.attr(ns, name, resource_id, type, "hello");
                                            got_meta_attrs = 2;
                                        } else {
                                            super.attr(ns, name, resource_id, type, obj);
                                        }

                                    }

                                    public void end() {
                                        super.end();
                                    }
                                };
                            }

                            public void end() {
                                // When the key was never found, a new meta-data entry with fixed
                                // values is appended before the application element closes.
                                if (got_meta_attrs == 0) {
									NodeVisitor new_meta = super_anv
											.child(null, "meta-data");
									new_meta.attr(
											"http://schemas.android.com/apk/res/android",
											"value", 16842788,
											3, "world");
									new_meta.attr(
											"http://schemas.android.com/apk/res/android",
											"name", 16842755,
											3, "UMENG");
								}

                                super.end();
                            }

                            ;
                        };
                    }

                    public void end() {
                        super.end();
                    }
                };
            }
        });

        byte[] modified = aw.toByteArray();

        FileOutputStream fos = new FileOutputStream(file);
        fos.write(modified);
        fos.close();

    }
}
