/*
 * Wraps an FTDI serial converter, reached through the D2xx library, as a DeviceBase. HasDevice or
 * CreateDevice must run first, because they obtain the D2xxManager that Open, connect and
 * getSerialNumber rely on. Open and connect then set ftDevice, and Read, getQueueStatus and
 * setConfig act on it. setConfig turns the caller's plain codes into library constants, falling
 * back to defaults for unknown codes, and marks the port configured.
 */
package com.cmcc.arteryPhone.device;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.ftdi.j2xx.D2xxManager;
import com.ftdi.j2xx.FT_Device;
import com.ftdi.j2xx.FT_EEPROM;

public class USBDevice extends DeviceBase {
	private final String TAG = "USBDevice";
	private static USBDevice instance = null;
	 /**
	  * These XON and XOFF bytes are handed to setFlowControl on every configuration.
	  */
	 private final byte XON = 0x11;    /* Resume transmission */	
	 private final byte XOFF = 0x13;    /* Pause transmission */ 
	private D2xxManager mFtD2xx = null;
	private FT_Device ftDevice = null;
	private Context mContext = null;
	/**
	 * Only ever holds -1 in this class; connect's port choice depends on that.
	 */
	private int DevCount = -1;
	private int currentPortIndex = -1;
	private int portIndex = -1;
	private int infoList = 0;

	private boolean uart_configured = false; // UART is configured?
	private String uartSettings="";
	/**
	 * iTotalBytes is the pending count that readData consumes; actualNumBytes holds how many bytes
	 * the last readData call took.
	 */
	private int actualNumBytes,iReadIndex,iTotalBytes;

	private int baudRate; /* baud rate */
	private byte stopBit; /* 1:1stop bits, 2:2 stop bits */
	private byte dataBit; /* 8:8bit, 7: 7bit */
	private byte parity; /* 0: none, 1: odd, 2: even, 3: mark, 4: space */
	private byte flowControl; /* 0:none, 1: flow control(CTS,RTS) */

	/**
	 * 单例模式,获取一个实例
	 */

	public static USBDevice getInstance(Context con) {
		// Later calls ignore their context and return the instance built on the first call.
		if (instance == null) {
			instance = new USBDevice(con);
		}
		return instance;
	}

	public USBDevice(Context context) {
		mContext = context;
		// Defaults are 57600 baud, 8 data bits, no parity, 1 stop bit and no flow control. These
		// fields are read only by setUARTInfoString.
		baudRate = 57600;
		dataBit = 8;
		parity = 0;
		stopBit = 1;
		flowControl = 0;
	}

	@Override
	public boolean HasDevice() {
		try {
			if (mFtD2xx == null) {
				mFtD2xx = D2xxManager.getInstance(mContext);
			}
			// The library's device count is cached in infoList; any count above zero means an
			// attached device.
			infoList = mFtD2xx.createDeviceInfoList(mContext);
			if (infoList > 0)
				return true;
			else
				return false;
		} catch (D2xxManager.D2xxException e) {
			Log.e("FTDI_HT", "getInstance fail!!");
			return false;
		}
	}

	@Override
	public int CreateDevice() {
		int ret = 0;
		try {
			if (mFtD2xx == null) {
				mFtD2xx = D2xxManager.getInstance(mContext);
			}
			ret = mFtD2xx.createDeviceInfoList(mContext);
		} catch (D2xxManager.D2xxException e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public int Open(int index) {
		if (mFtD2xx != null) {
			// The index argument is not used and device 0 is always opened. The result is 1
			// whenever a manager exists, without checking what openByIndex returned.
			ftDevice = mFtD2xx.openByIndex(mContext, 0);
			return 1;
		}
		return 0;
	}

	@Override
	public int Close() {
		if (ftDevice != null) {
			ftDevice.close();
			// Nulling the handle makes isOpen, Read and getQueueStatus report a closed port
			// afterwards.
			ftDevice = null;
			return 1;
		}
		return 0;

	}

	@Override
	public int Read(byte[] buffer, int numBytes) {
		int length = 0;
		if (ftDevice != null)
			length = ftDevice.read(buffer, numBytes);
		return length;
	}

	@Override
	public String getSerialNumber(){
		String serial = null;
		if (mFtD2xx != null) {
			try {
				// An open handle is closed and device 0 reopened before the EEPROM read, and the
				// device is left open afterwards. The result is null with no manager, no device,
				// no EEPROM data or any exception.
				if (mFtD2xx.createDeviceInfoList(mContext) > 0) {
					if (ftDevice == null) {
						ftDevice = mFtD2xx.openByIndex(mContext, 0);
					} else {
						if (ftDevice.isOpen()){
							ftDevice.close();
							ftDevice = null;
						}
						ftDevice = mFtD2xx.openByIndex(mContext, 0);
					}
					FT_EEPROM ftData = ftDevice.eepromRead();
					if (ftData != null) {
						serial = ftData.SerialNumber;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return serial;
	}

	@Override
	public boolean isOpen() {
		if (ftDevice != null) {
			return ftDevice.isOpen();
		}
		return false;
	}

	@Override
	public int getQueueStatus() {
		if (ftDevice != null) {
			return ftDevice.getQueueStatus();
		}
		return 0;
	}

	@Override
	public void destory() {
		// Dropping the manager means HasDevice or CreateDevice must run again before Open or
		// connect can use it.
		mFtD2xx = null;
		if (ftDevice != null) {
			ftDevice.close();
		}
		ftDevice = null;
	}

	 private DeviceStatus checkDevice() {	        
			// A null or closed handle counts as not connected. An open handle is DEV_CONFIG or
			// DEV_NOT_CONFIG depending on uart_configured.
			if(ftDevice != null){		
				if(ftDevice.isOpen()) {
					if(uart_configured) {
						return DeviceStatus.DEV_CONFIG;
					}
					else {	
                                            /* Device is connected, but not configured */
						return DeviceStatus.DEV_NOT_CONFIG;
					}
				}
				else {
                                    /* Device cannot be connected */	
					return DeviceStatus.DEV_NOT_CONNECT;				
				}
			}
			else {
                                /* Device cannot be connected */
				return DeviceStatus.DEV_NOT_CONNECT;				
			}		  		   
	}

	@Override
	public boolean setConfig(int BaudRate, byte WordLength, byte StopBits,
			byte Parity, byte FlowControl) {
		boolean bConfiged = false;
		// Settings apply to any open port, configured before or not, and a closed port returns
		// false with nothing changed.
		if (checkDevice() != DeviceStatus.DEV_NOT_CONNECT) {
			// Resetting the bit mode puts the chip back into plain UART mode before the line
			// settings are written.
			ftDevice.setBitMode((byte) 0, D2xxManager.FT_BITMODE_RESET);
			ftDevice.setBaudRate(BaudRate);
			// Codes outside the listed cases fall back to defaults. For example, WordLength 9
			// becomes 8 data bits and StopBits 3 becomes 1 stop bit.
			switch (WordLength) {
			case 7:
				WordLength = D2xxManager.FT_DATA_BITS_7;
				break;
			case 8:
				WordLength = D2xxManager.FT_DATA_BITS_8;
				break;
			default:
				WordLength = D2xxManager.FT_DATA_BITS_8;
				break;
			}
			switch (StopBits) {
			case 1:
				StopBits = D2xxManager.FT_STOP_BITS_1;
				break;
			case 2:
				StopBits = D2xxManager.FT_STOP_BITS_2;
				break;
			default:
				StopBits = D2xxManager.FT_STOP_BITS_1;
				break;
			}
			switch (Parity) {
			case 0:
				Parity = D2xxManager.FT_PARITY_NONE;
				break;
			case 1:
				Parity = D2xxManager.FT_PARITY_ODD;
				break;
			case 2:
				Parity = D2xxManager.FT_PARITY_EVEN;
				break;
			case 3:
				Parity = D2xxManager.FT_PARITY_MARK;
				break;
			case 4:
				Parity = D2xxManager.FT_PARITY_SPACE;
				break;
			default:
				Parity = D2xxManager.FT_PARITY_NONE;
				break;
			}
			ftDevice.setDataCharacteristics(WordLength, StopBits, Parity);
		short flowCtrlSetting;
		// The codes run 0 to 3. For example, 3 selects XON/XOFF using the XON and XOFF bytes
		// above, and any other value turns flow control off.
		switch (FlowControl) {
		case 0:
			flowCtrlSetting = D2xxManager.FT_FLOW_NONE;
			break;
		case 1:
			flowCtrlSetting = D2xxManager.FT_FLOW_RTS_CTS;
			break;
		case 2:
			flowCtrlSetting = D2xxManager.FT_FLOW_DTR_DSR;
			break;
	        case 3:
	        	flowCtrlSetting = D2xxManager.FT_FLOW_XON_XOFF;
			break;
		default:
			flowCtrlSetting = D2xxManager.FT_FLOW_NONE;
			break;
		}
		ftDevice.setFlowControl(flowCtrlSetting, XON, XOFF);
		setUARTInfoString();
		uart_configured = true;
		bConfiged = true;
	   } 
		return bConfiged;
	}
	
	 void setUARTInfoString()
	 {
		String parityString;
		String flowString;
			switch (parity) {
				case 0:
				parityString = new String("None");
				break;
				case 1:
				parityString = new String("Odd");
				break;
				case 2:
				parityString = new String("Even");
				break;
				case 3:
				parityString = new String("Mark");
				break;
				case 4:
				parityString = new String("Space");
				break;
				default:
				parityString = new String("None");
				break;
			}
			switch (flowControl) {
				case 0:
				flowString = new String("None");
				break;
				case 1:
				flowString = new String("CTS/RTS");
				break;
				case 2:
				flowString = new String("DTR/DSR");
				break;
				case 3:
				flowString = new String("XOFF/XON");
				break;
				default:
				flowString = new String("None");
				break;
			}

			// Built from the instance fields, not from setConfig's arguments. With portIndex 0 and
			// the constructor defaults it reads "Port 0; UART Setting  -  Baudrate:57600
			// StopBit:1  DataBit:8  Parity:None  FlowControl:None".
			uartSettings = "Port "+ portIndex +  "; UART Setting  -  Baudrate:" + baudRate + "  StopBit:" + stopBit + "  DataBit:" + dataBit + "  Parity:" + parityString
					+ "  FlowControl:" + flowString;

	}

	@Override
	public boolean connect() {
		boolean bRet = true;
		// Since DevCount is -1, portIndex + 1 > DevCount holds for any portIndex of -1 or more, so
		// portIndex is set to 0 here.
		if(portIndex +1>DevCount)
		{
			portIndex=0;
		}else                                             
		{
			portIndex=DevCount-1;
		}
		
		if (currentPortIndex == portIndex && portIndex != -1
				&& ftDevice != null && ftDevice.isOpen()) {
			Log.e(TAG, "Port(" + portIndex + ") is already opened.");
		} else if (ftDevice == null) {
			ftDevice = mFtD2xx.openByIndex(mContext, portIndex);
			Log.e(TAG, "Open port(" + portIndex + ") NG!");
			bRet = false;
		} else {
			// Clearing the flag means checkDevice reports DEV_NOT_CONFIG until setConfig runs
			// again.
			uart_configured = false;
			if (ftDevice.isOpen()) {
				currentPortIndex = portIndex;
			} else {
				Log.e(TAG, "Open port(" + portIndex + ") NG!");
				bRet = false;
			}
		}
		return bRet;
	}

	@Override
	public void disconnect() {
		// Resetting currentPortIndex stops the next connect from treating port 0 as already open.
		DevCount = -1;
		currentPortIndex = -1;
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (ftDevice != null && ftDevice.isOpen()) {
			ftDevice.close();
		}
		ftDevice = null;
	}

	 /* write data */	 
	 void sendData(int numBytes,byte[] buffer)	    
	 {	        
	  // ftDevice must be non-null. A closed port shows a toast and writes nothing, and numBytes of
	  // zero or less also writes nothing.
	  if(ftDevice.isOpen() == false ) 
	  { 
		Toast.makeText( mContext, "Device not open!", Toast.LENGTH_SHORT).show(); 
	   return;	        
	    }	        
	  if(numBytes>0) 
	  { 
	   ftDevice.write(buffer, numBytes);
		} 
	 }
	 
	 /* write a byte*/	 
	 void sendData(byte buffer)	    
	 {	         
		 byte[] tmpBuf = new byte[1]; 
		 tmpBuf[0] = buffer;	
		 // Writes the single byte without checking whether the port is open.
		 ftDevice.write(tmpBuf, 1); 
		 
	 }
	 
	 byte firstData(){
		 return 0;
	 }
	 
	 /* consume up to numBytes from the pending byte count; returns 1 if nothing is available */	
	 byte readData(int numBytes,int offset,byte[] buffer) 	
	 {		
		 byte retVal=0;
		 
		 // Neither buffer nor offset is touched; only the counters change. Example: with
		 // iTotalBytes 5 and numBytes 8, actualNumBytes becomes 5, iTotalBytes 0 and 0 is
		 // returned, and the next call returns 1.
		 if (numBytes<1)	   
	    	{	        
			actualNumBytes = 0;	       
			retVal = 1; 
		}	   
		else	
		{
	       if(iTotalBytes==0)
			{ 
				actualNumBytes = 0; 
				return 1;
		    }
			
			if(numBytes > iTotalBytes)
				numBytes = iTotalBytes;
			 
			iTotalBytes -= numBytes;
			actualNumBytes = numBytes;
				 
		}  	   
	   return retVal;	
	 } 	
	 
	 /* consume up to numBytes from the pending byte count; returns 1 if nothing is available */	
	 byte readData(int numBytes,byte[] buffer) 	
	 { 		
		 // Same counting as the three-argument overload, with no offset parameter.
		 byte retVal=0;  	   
		 if (numBytes<1)	   
		 { 		
			 actualNumBytes =0;	        
			 retVal = 1; 
			}   
	 	else 		
	 	{  		
	 		if(iTotalBytes==0)		 
	 		{			
	 			actualNumBytes =0;	       
	 			return 1; 
	 		}			
	 		if(numBytes>iTotalBytes)				
	 			numBytes =iTotalBytes;				  
	 		iTotalBytes -= numBytes; 		
	 		actualNumBytes = numBytes; 
	 		}  	
	 		return retVal;	
	}
}
