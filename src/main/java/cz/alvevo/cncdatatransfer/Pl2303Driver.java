/*
 * Adapts the Prolific PL2303 library to the app's UsbSerialConnection base: the constructor finds
 * and starts the chip, setParams maps the app's serial settings onto the library's enums, and the
 * remaining methods forward reads, writes and modem lines. The private port field is null when no
 * chip was enumerated, and each method using it checks for that first, returning an empty array,
 * -1 or false, or doing nothing. startConnection applies setParams on a connected port and
 * reinitialises the chip if the settings are rejected. Fields such as settings, baudRate, device
 * and permissionAction are not declared here and come from the base class.
 */
package cz.alvevo.cncdatatransfer;

import android.content.Context;
import android.hardware.usb.UsbManager;

import java.util.Arrays;

import tw.com.prolific.driver.pl2303.PL2303Driver;

/*
 * Class for PL2303 chip devices
 */
public class Pl2303Driver extends UsbSerialConnection {
	 /**
	  * Builds the port wrapper from the system USB manager, the context and the app's permission
	  * action. If port.enumerate() fails, port stays null, and every method below checks for null
	  * before using it.
	  */
	 public Pl2303Driver(Context context){
			// super runs first, so the inherited fields, permissionAction among them, exist before
			// the library object is built.
			super(context);
			
			 port = new PL2303Driver(
		                (UsbManager) context.getSystemService(Context.USB_SERVICE),
		                context, permissionAction
		        );
	                
	                // enumerate() reports whether a PL2303 device is present; on false the port is
	                // discarded and the next check returns early, so device is not assigned by
	                // this constructor.
	                if(!port.enumerate()){
	                    DebugLog.log(this, "No PL2303 USB Serial found", false);
	                    port = null;
	                }
	                
	                if( port == null){
	                	return;
	                }

	                // A missing permission is only logged; construction goes on to start the port
	                // anyway.
	                if(!port.PL2303Device_IsHasPermission()){
	                    DebugLog.log(this, "No more PL2303 USB Serial found", false);
	                }
	                
	                // The 1.5 second pause runs before port.start(); an exception from either is
	                // printed and does not stop construction.
	                try {
	                    Thread.sleep(1500);
		                port.start();
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }

	                
	                if (port!=null){
	                // Copies the library's static device reference into the inherited device
	                // field.
	                device = PL2303Driver.device;
	                }
	 }
	 
	 
	 

	 //while connected
	 private int getModemStatus() {
		 // Returns 0 when there is no port, when port.isConnected() is false, or when the first
		 // element of port.PL2303HXD_GetCommModemStatus() is negative; otherwise it returns the
		 // second element. Callers test single bits, so 0 reads as every flag cleared.
		 if (port == null){
			 return 0;
		 }
		 
		 if (!port.isConnected()){
			 return 0;
		 }
		 
		int st[] = port.PL2303HXD_GetCommModemStatus(); 
		
		if (st[0] < 0){
			return 0;
		}else{
			return st[1];
		}
	 }

	 
	 
		@Override
		protected boolean readCts(){
		 // CTS is bit 0x80 of the modem status: e.g. status 0x82 gives CTS true, and status 0x02
		 // gives CTS false.
		 return (getModemStatus() & 0x80)==128;
		}
		
		
		@Override
		protected boolean readDsr(){
			// DSR is bit 0x02: status 0x82 or 0x02 gives true, and status 0x80 gives false.
			return (getModemStatus() & 2)==2;
		}
		

		
		@Override
		public byte[] readBytes(){
			// Each call reads at most 1024 bytes and returns a copy trimmed to the count read,
			// e.g. 37 bytes read gives a 37-byte array; no port, no connection, a negative count
			// or zero bytes all give an empty array, never null.
			byte [] buffer = new byte[1024];
			

			 if (port == null){
				 return new byte[0];
			 }
			 
			 if (!port.isConnected()){
				 return new byte[0];
			 }
				int recv_len = port.read(buffer);
				
				DebugLog.log(this,"read len : "+recv_len, false);
				
				if(recv_len < 0){
					DebugLog.log(this,"Fail to bulkTransfer(read data)", false);
					return new byte[0];				
				} else if(recv_len > 0){
					byte[] data = Arrays.copyOfRange(buffer, 0, recv_len);
					return data;
				}
				
				
			return new byte[0];
		}

		
		
		@Override
		protected boolean isOpen() {
			// Started only when a port exists and port.isConnected() is true.
			if(port==null){
				return false;
			}
			
			return port.isConnected();
		}
		 

			@Override
		    /**
		     * Opens the PL2303 serial port and applies the line settings.
		     */
		    public boolean startConnection() {
		    	// Becomes true only when port.isConnected() is true and setParams() accepts the line
		    	// settings.
		    	boolean result = false;
		    	
		        DebugLog.log(this,"Enter  openUsbSerial" ,false);

			    if(port == null){
	                    DebugLog.log(this,"No PL2303 serial", false);
	                    return false;
		        }
			    
		        // Settings are applied only to a connected port; otherwise only a log line is
		        // written and false is returned.
		        if (port.isConnected()) {
		            DebugLog.log(this,"openUsbSerial : isConnected", false);

		        if(setParams()){
		            DebugLog.log(this,"connected : OK", false);
		            DebugLog.log(this,"Exit openUsbSerial" ,false);
		            result = true;
		        }else{
		        	// When setParams rejects the settings, the chip is initialised again through
		        	// init() and then initDevice(); result stays false even if that succeeds, so
		        	// the settings are not applied in this call and startConnection must run
		        	// again.
		        	port.init();
			        if (!initDevice()) {
			            DebugLog.log(this,"Cannot open USB device, maybe this chip has no support, please use PL2303HXD / RA / EA chip.",false);
			        }			        			        	
		        }
		       
		        } else {
		            
		            DebugLog.log(this,"connected failed, Please plug in PL2303 cable again!", false);
		        }    
		        
		        return result;
		    }
		

			@Override
			public boolean setParams() {
		        
				 // Each line setting is mapped to its PL2303Driver enum, and the accepted value is written
				 // back into baudRate, dataBits, parity, stopBits and flowControl.
				 // Unsupported values fall back to 9600 baud, 8 data bits, parity NONE, 1 stop bit
				 // and RTSCTS flow control.
				 if (port == null) {
			            return false;
			     }
				 
			           //Settings start
					    baudRate = settings.serialSettings.getBaudRateValue();
					    
			            // baudRate, the inherited field, is first overwritten with the raw setting
			            // and corrected only in the default branch, so afterwards it holds the
			            // rate actually sent; the same pattern holds for dataBits, parity,
			            // stopBits and flowControl below.
			            PL2303Driver.BaudRate mBaudrate;
			            switch (baudRate) {
			            case 0:
			                mBaudrate = PL2303Driver.BaudRate.B0;
			                break;
			            case 75:
							mBaudrate = PL2303Driver.BaudRate.B75;
							break;
			            case 150:
		                    mBaudrate = PL2303Driver.BaudRate.B150;
		                    break;
			            case 300:
			                mBaudrate = PL2303Driver.BaudRate.B300;
			                break;
			            case 600:
			                mBaudrate = PL2303Driver.BaudRate.B600;
			                break;
			            case 1200:
			                mBaudrate = PL2303Driver.BaudRate.B1200;
			                break;
			            case 1800:
			                mBaudrate = PL2303Driver.BaudRate.B1800;
			                break;
			            case 2400:
			                mBaudrate = PL2303Driver.BaudRate.B2400;
			                break;
			            case 4800:
			                mBaudrate = PL2303Driver.BaudRate.B4800;
			                break;
			            case 9600:
			                mBaudrate = PL2303Driver.BaudRate.B9600;
			                break;
			            case 14400:
			                mBaudrate = PL2303Driver.BaudRate.B14400;
			                break;
			            case 19200:
			                mBaudrate = PL2303Driver.BaudRate.B19200;
			                break;
			            case 38400:
			                mBaudrate = PL2303Driver.BaudRate.B38400;
			                break;
			            case 57600:
			                mBaudrate = PL2303Driver.BaudRate.B57600;
			                break;
						case 115200:
							mBaudrate = PL2303Driver.BaudRate.B115200;
							break;
						case 230400:
							mBaudrate = PL2303Driver.BaudRate.B230400;
							break;
						case 460800:
							mBaudrate = PL2303Driver.BaudRate.B460800;
							break;
						case 614400:
							mBaudrate = PL2303Driver.BaudRate.B614400;
							break;
						case 921600:
							mBaudrate = PL2303Driver.BaudRate.B921600;
							break;
						case 1228800:
							mBaudrate = PL2303Driver.BaudRate.B1228800;
							break;
						case 2457600:
							mBaudrate = PL2303Driver.BaudRate.B2457600;
							break;
						case 3000000:
							mBaudrate = PL2303Driver.BaudRate.B3000000;
							break;
						case 6000000:
							mBaudrate = PL2303Driver.BaudRate.B6000000;
							break;
						case 12000000:
							mBaudrate = PL2303Driver.BaudRate.B12000000;
							break;
			                // Any rate not listed, e.g. 250000, is sent as B9600, and baudRate is
			                // set to 9600 to match.
			                default:
				                mBaudrate = PL2303Driver.BaudRate.B9600;
				                baudRate = 9600;
				                break;
			            }

					    dataBits = settings.serialSettings.getDataBits();
		                PL2303Driver.DataBits mDataBits;  
		                switch (dataBits) {
		                    case 5:
		                        mDataBits = PL2303Driver.DataBits.D5;
		                        break;
		                    case 6:
		                        mDataBits = PL2303Driver.DataBits.D6;
		                        break;
		                    case 7:
		                        mDataBits = PL2303Driver.DataBits.D7;
		                        break;
							// case 8 has no break and falls into default, which assigns D8 again
							// and sets dataBits to 8, so the outcome equals that of any unlisted
							// value such as 9.
							case 8:
								mDataBits = PL2303Driver.DataBits.D8;
							default:
			                    mDataBits = PL2303Driver.DataBits.D8;
								dataBits = 8;
								break;
		                }
		                
		                parity = settings.serialSettings.getParity();
		                PL2303Driver.Parity mParity;
		                // The switch is on an AppSettings.Parity enum, so a null from settings
		                // would throw NullPointerException here; any listed-but-unmapped constant
		                // takes the default and becomes NONE.
		                switch (parity) {
		                    case NONE:
		                        mParity = PL2303Driver.Parity.NONE;
		                        break;
		                    case ODD:
		                        mParity = PL2303Driver.Parity.ODD;
		                        break;
		                    case EVEN:
		                        mParity = PL2303Driver.Parity.EVEN;
		                        break;
			                default:
			                    mParity = PL2303Driver.Parity.NONE;
			                    parity = AppSettings.Parity.NONE;
			                    break;
		                }

	            
					    stopBits = settings.serialSettings.getStopBits();
		                PL2303Driver.StopBits mStopBits;
		                // Only 1 and 2 map directly; e.g. a setting of 0 or 3 is sent as S1 and
		                // stopBits becomes 1.
		                switch (stopBits) {
		                    case 1:
		                        mStopBits = PL2303Driver.StopBits.S1;
		                        break;
		                    case 2:
		                        mStopBits = PL2303Driver.StopBits.S2;
		                        break;
		                    default:
		                        mStopBits = PL2303Driver.StopBits.S1;
			                    stopBits = 1;
			                    break;
		                }		                
		                
					    flowControl = settings.serialSettings.getFlowControl();
		                PL2303Driver.FlowControl mFlowControl;
		                // A null flow control would throw NullPointerException at this enum
		                // switch; unlisted constants fall back to hardware RTS/CTS, unlike parity,
		                // which falls back to NONE.
		                switch (flowControl) {
		                    case NONE:
		                        mFlowControl = PL2303Driver.FlowControl.OFF;
		                        break;
		                    case HARDWARE:
		                        mFlowControl = PL2303Driver.FlowControl.RTSCTS;
		                        break;
		                    case SOFTWARE:
		                        mFlowControl = PL2303Driver.FlowControl.XONXOFF;
		                        break;
			                default:
			                	mFlowControl = PL2303Driver.FlowControl.RTSCTS;
			                	flowControl = AppSettings.FlowControl.HARDWARE;
			                	break;
		                }		                
		            	//Settings end		                
				     

                		DebugLog.log(this,"mBaudrate:"+mBaudrate.name() ,false);
                		// Logs the enum names that setup will receive, after every fallback has
                		// been applied.
                		DebugLog.log(this,"mDataBits:"+mDataBits.name()  ,false);
                		DebugLog.log(this,"mStopBits:"+mStopBits.name() ,false);
                		DebugLog.log(this,"mParity:"+mParity.name()  ,false);
                		DebugLog.log(this,"mFlowControl:"+mFlowControl.name() ,false);
		                
		                //ВАЖНО! Должны валидными быть все параметры!    		                
		                boolean setup = port.setup(mBaudrate, mDataBits, mStopBits, mParity, mFlowControl);
		                        
		                //timeout
		                port.setTimeout(settings.serialSettings.getTimeout() * 1000);
		 
				// Only setup's boolean is returned: the timeout set just before, the settings
				// value times 1000 (e.g. 5 becomes 5000), is applied even when setup failed and
				// does not change the result.
				return setup;
		       
			}
	    
			
			
			
			
		 /*
		     * Initialise the PL2303
		     *
		     */
		    public boolean initDevice() {
		        // True only when port.init() and then port.initDefaults() both return true;
		        // initDefaults() is not tried when init() fails.
		        if (port == null) {
		            return false;
		        }

            boolean ret = port.init();
	        if(ret == false) {
	            return false;
	        }


		    if(!port.initDefaults()){
		    	return false;
		    }
		    
		    return true;
	    }		
		
		
		
	    @Override
	    public int doWrite(byte[] bytes) {
		       // Returns -1 when there is no port or port.isConnected() is false. Otherwise it returns the
		       // value from port.write(bytes, length), and negative values are passed through
		       // unchanged.
		       DebugLog.log(this,"Enter writeDataToSerial" ,false);
		       
		       if (port == null){
		    	   return -1;
		       }
		       
		       if (!port.isConnected()){
		    	   return -1;
		       }
		       
		       int result = -1;
		       
		       // The payload is decoded with the platform default charset only for this log line;
		       // the bytes written are unchanged.
		       DebugLog.log(this,"PL2303Driver writeDataToSerial (" + bytes.length + ") : " + new String(bytes), false);
		       
		       
               result = port.write(bytes, bytes.length);
               
               if(result<0){
                   DebugLog.log(this,"setup2: fail to controlTransfer: "+result, false);
                   return result;
               }
               
		        DebugLog.log(this,"Leave writeDataToSerial. Writed: "+result  ,false);
		        
		        return result;		       
		   }
		    
		    
		    /**
		     * Ignored without a port or connection, so a DTR change requested before connecting is
		     * not kept here for later.
		     */
		    @Override
			protected void applyDtr(Boolean dtrBool) {
				
				if(port==null || !port.isConnected()){				
					return;
				}
				
				port.setDTR(dtrBool);
			}

			/**
			 * Same guard as applyDtr: with no port or no connection the RTS request is dropped.
			 */
			@Override
			protected void applyRts(Boolean rtsBool) {
				if(port==null || !port.isConnected()){				
					return;
				}
				
				port.setRTS(rtsBool);				
			}

			
			@Override
			protected String getDriverName() {
				return "PL2303";
			}

			
			
			@Override
			public String getSettingsWarning() {
				return null;
			}


		

			@Override
			public boolean close() {
				return true;
			}


			

			//Members
			private PL2303Driver port;
			
}
