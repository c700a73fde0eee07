package com.veltavo;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import com.jalbebex.registration.PublicDefine;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeoutException;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;
import javax.jmdns.ServiceTypeListener;

/**
 * Runnable that lists one Bonjour service type with JmDNS and accepts a device only when it
 * answers an HTTP MAC query with the MAC it advertises. Matches go to the UI handler as they are
 * found, and the final list goes to the IScanner.
 */
class ScanForCamerasByBonjour implements Runnable {
	/**
	 * the Android Context
	 */
	private Context mContext;		
	/**
	 * Handler for updating main UI
	 */
	private Handler mHandler;
	/**
	 * Bonjour service type to scan for.
	 */
	private String cameraService;
	private InetAddress intf = null;
	private JmDNS jmdns = null;		
	private SampleListener sampleListener = null;
	private boolean silence = true;
	private volatile boolean isCancelled = false;
	private boolean shouldGetSnapshot = false;
	private ScanProfile[] scanned_profiles = null;
	private ScanProfile[] scan_results = null;
	private volatile boolean isFinished = false;
	private IScanner scanner;
	
	private int status;
	private int index;
	
	/**
	 * Default Bonjour timeout.
	 */
	public final static long DEFAULT_TIMEOUT = 3000L;
	
	/**
	 * Bonjour TXT key holding the device IP.
	 */
	public final static String TXT_IP = "ip";
	/**
	 * Bonjour TXT key holding the device port.
	 */
	public final static String TXT_PORT = "port";	
	/**
	 * Bonjour TXT key holding the device MAC.
	 */
	public final static String TXT_MAC = "mac";
	/**
	 * Default camera server Bonjour service type.
	 */
	public final static String CAMERA_SERVICE = "_camera._tcp.local.";
	
	private ProgressDialog dialog;
	
	public InetAddress getLocalIpAddress() throws Exception
	{
	    WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
	    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
	    int intaddr = wifiInfo.getIpAddress();

	    // WifiInfo packs the IPv4 address with the first octet in the low byte, so the bytes are
	    // taken low to high. For example, 0x0A1EA8C0 becomes C0 A8 1E 0A, which is 192.168.30.10.
	    byte[] byteaddr = new byte[] { (byte) (intaddr & 0xff), (byte) (intaddr >> 8 & 0xff),
	            (byte) (intaddr >> 16 & 0xff), (byte) (intaddr >> 24 & 0xff) };
	    return InetAddress.getByAddress(byteaddr);
	}
	
	/**
	 * set scanned profiles.
	 * @return void
	 * @param scanProfiles - the scanned profiles, it's used to compared with JmDNS' results
	 */
	public void setProfiles(ScanProfile[] scanProfiles)
	{
		scanned_profiles = scanProfiles;
	}
	
	/**
	 * Constructor with customized service type supplied.
	 * @param context - the Android context
	 * @param handler - the UI handler to receive messages
	 * @param service - the customized service type for scanning with JmDNS
	 */
	public ScanForCamerasByBonjour(Context context, Handler handler, String service, IScanner _scanner)
	{
		mContext = context;
		mHandler = handler;
		cameraService = service;
		scanner = _scanner;
	}
	
	/**
	 * Constructor with customized service type supplied. Disable main UI handler.
	 * @param context - the Android context
	 * @param service - the customized service type for scanning with JmDNS
	 */
	public ScanForCamerasByBonjour(Context context, String service, IScanner _scanner)
	{
		mContext = context;
		mHandler = null;
		cameraService = service;
		scanner = _scanner;
	}
	
	/**
	 * Constructor with default service type.
	 * @param context - the Android context
	 * @param handler - the UI handler to receive messages
	 */
	public ScanForCamerasByBonjour(Context context, Handler handler, IScanner _scanner)
	{
		mContext = context;
		mHandler = handler;
		cameraService= CAMERA_SERVICE;
		scanner = _scanner;
	}
	
	/**
	 * Constructor with default service type. Disable main UI handler.
	 * @param context - the Android context
	 */
	public ScanForCamerasByBonjour(Context context, IScanner _scanner)
	{
		mContext = context;
		mHandler = null;
		cameraService= CAMERA_SERVICE;
		scanner = _scanner;
	}
	
	/**
	 * Cancel operation.
	 */
	public void cancel()
	{
		isCancelled = true;
	}
	
	/**
	 * Test if the task was cancelled.
	 * @return boolean
	 */
	public boolean isCancelled()
	{
		return isCancelled;
	}
	
	/**
	 * Test if the task was finished.
	 * @return boolean
	 */
	public boolean isFinished()
	{
		return isFinished;
	}
	
	/**
	 * Get scan results.
	 * @return ScanProfile[] - null if no results were found.
	 */
	public ScanProfile[] getScanResults() throws CancellationException
	{	
		if(isCancelled == true)
		{
			throw new CancellationException();
		}
		// Polls every 500 ms, with no limit, until run() reaches onPostExecute or the task is cancelled.
		while(isFinished == false && isCancelled == false)
		{
			try
			{
				Thread.sleep(500);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return scan_results;
	}
	
	/**
	 * Get scan results.
	 * @param timeout the maximum number of milliseconds to wait.
	 * @return ScanProfile[] - null if no results were found.
	 */
	public ScanProfile[] getScanResults(long timeout) throws CancellationException, TimeoutException
	{	
		if(isCancelled == true)
		{
			throw new CancellationException();
		}
		long stop_time = System.currentTimeMillis() + timeout;
		// Checked only at 500 ms steps, so a timeout of 1200 ms can wait about 1500 ms before
		// TimeoutException.
		while(isFinished == false && System.currentTimeMillis() <= stop_time)
		{
			try
			{
				Thread.sleep(500);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		if(isFinished == false)
		{
			throw new TimeoutException();
		}
		return scan_results;
	}
	
	/**
	 * Ignore the IP addresses of others networks (,which are not in current network segement).
	 * @param profile - scanned profile.
	 * @return boolean - have IP address && current network segement != the IP address's network segement.
	 */
	private boolean shouldSkipScannning(ScanProfile profile)
	{
		// A profile with no address is never skipped.
		if(profile.get_inetAddress() != null)
		{
			WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            DhcpInfo dhcp = wifi.getDhcpInfo();
            int network = dhcp.ipAddress & dhcp.netmask;//network segement, ex: 192.168.30.0, 10.5.0.0
            int profile_ip = 0;
            byte[] addr = profile.get_inetAddress().getAddress();
            for( int i = 0; i < addr.length; i++ )
            {
	           int shift = i * 8;
	           // Rebuilds the int in the same low-byte-first order as DhcpInfo, so both sides can
	           // be masked and compared directly.
	           profile_ip |= ( addr[i] & 0xff ) << shift;
	        }
        	
        	profile_ip = profile_ip & dhcp.netmask;
        	if(network != profile_ip)
        	{
        		//If ip is not in current network segement, ignore it.
        		return true;
        	}
		}
		return false;
	}
	
	protected void onProgressUpdate(ScanProfile... progress)
	{
		if(mHandler!=null)
		{
			// Sends only the first profile, as message code 3.
			mHandler.sendMessage(Message.obtain(mHandler, 3, progress[0]));
		}
	}
	
	protected void onPostExecute(ScanProfile[] result)
	{
		// The scanner is updated before isFinished is set, so getScanResults returns only after
		// the callback has run. JmDNS is closed after that.
		scanner.updateScanResult(result, status, index);
		isFinished = true;
		removeJmDNS();
	}
	
	protected void onPreExecute()
	{
		
	}
	
	protected void onCancelled()
	{
		removeJmDNS();
	}
	
	private void removeJmDNS()
	{
		if (jmdns != null)
        {
	        // The listener is removed before close.
	        jmdns.removeServiceListener(cameraService, sampleListener);
        	try
        	{
	            jmdns.close();
	            jmdns = null;
        	} catch (Exception e)
        	{
        	}
        }
	}
	
	public String getCameraService()
	{
		return cameraService;
	}

	public void setCameraService(String cameraService)
	{
		this.cameraService = cameraService;
	}

	public void setSilence(boolean silence) {
        this.silence = silence;
    }
	public void setShouldGetSnapshot(boolean shouldGetSnapshot)
	{
		this.shouldGetSnapshot = shouldGetSnapshot;
	}

	@Override
	public void run()
	{
		ScanProfile[] profiles = scanned_profiles;
		InetAddress[] addresses = null;
		String[] macs = null;
		int[] ports = null;
		int j = 0;
		ScanProfile scanned_profile;
		onPreExecute();
		scan_results = null;
		isFinished = false;
        
		// The local address is looked up once and kept for later runs. If the lookup fails, run
		// ends with a null result.
		if (intf == null)
        {
	        try
            {
		        intf = getLocalIpAddress();
	        }
	        catch (Exception e1)
	        {
		        e1.printStackTrace();
		        onPostExecute(null);
	    		return;//cancel thread
	        }
        }
		// A JmDNS instance left from an earlier run is reused. removeJmDNS closes it and sets it
		// to null.
		if (jmdns == null)//mdns service might be released from previous thread
		{
			try
            {
	            jmdns = JmDNS.create(intf);
	            
            }
            catch (IOException e1)
            {
	            e1.printStackTrace();
	            
	            onPostExecute(null);
				return;//cancel thread
            }
		}
        if (jmdns == null)
        {
        	onPostExecute(null);
			return;//cancel thread
        }
		
		
        sampleListener = new SampleListener();
        
        jmdns.addServiceListener(cameraService, sampleListener);
        
        // Blocks for up to DEFAULT_TIMEOUT (3000 ms) while collecting resolved services.
        ServiceInfo[] infos = jmdns.list(cameraService, DEFAULT_TIMEOUT);//list camera devices
        
        if(infos != null && infos.length > 0)
        {
        	int length;
        	if(profiles != null && profiles.length != 0)//match the services against the given profiles
        	{
	            length = profiles.length;
	            addresses = new InetAddress[length];
	            macs = new String[length];
	            ports = new int[length];
	            for(ScanProfile scan_profile: profiles)
 		        {
	            	// Profiles outside the current subnet are reported with inLocal false and are
	            	// never queried over HTTP or added to the results.
	            	if(shouldSkipScannning(scan_profile) == true)
	            	{
	            		scanned_profile = new ScanProfile(scan_profile.get_inetAddress(), scan_profile.get_port(), scan_profile.get_MAC());
	    	            scanned_profile.setInLocal(false);
	    	            onProgressUpdate(scanned_profile);
	            		continue;
	            	}
	            	// Colons are removed so the MAC can be compared with the TXT "mac" value,
	            	// ignoring case.
	            	String mac_to_be_compared = PublicDefine.strip_colon_from_mac(scan_profile.get_MAC());
		            for(ServiceInfo info : infos)
	                {
                        if(info != null)
                        {
                           // Here the address comes from the resolved host, not from the TXT "ip"
                           // key used in the branch without profiles.
                           String txt_IP = info.getHostAddress();
                           String txt_MAC = info.getPropertyString(TXT_MAC);
                           int txt_PORT = info.getPort();
                           // Cancellation is checked once per service, between HTTP requests.
                           // Returning here skips onPostExecute, so neither scan_results nor the
                           // scanner is updated.
                           if(isCancelled == true)
                           {
                           	onCancelled();
                           	return;//cancel thread
                           }
                           if(txt_IP != null && !txt_IP.equalsIgnoreCase("null") && !txt_IP.equalsIgnoreCase("") && 
                        	  mac_to_be_compared.equalsIgnoreCase(txt_MAC))
                           {
                        	   String url = "http://";
		    			       url += txt_IP;
		    			       url += ":";
		    			       url += txt_PORT;
		    			       url += "/";
		    			       url += "?action=command&command=get_mac_address";
		                	   // A second check: the device must report the same MAC over HTTP
		                	   // before it is accepted.
		                	   String recv_mac_from_camera = HTTPRequestSendRecv.getMacAddress(url);
		                	   
		                	   if(recv_mac_from_camera != null && recv_mac_from_camera.equalsIgnoreCase(txt_MAC))
		                	   {
		                		   try
		                		   {
			    	                   // If the lookup fails, the slot keeps a null address, but
			    	                   // the port and MAC are still stored and j still advances.
			    	                   addresses[j] = InetAddress.getByName(txt_IP);
			    	               }
			    	               catch (UnknownHostException e)
			    	               {
			    	                   e.printStackTrace();
			    	               }
		                		   ports[j] = txt_PORT;
			    	               // keep the MAC as stored in the given profile
		                		   macs[j] = scan_profile.get_MAC();
		    				       
		    				       scanned_profile = new ScanProfile(addresses[j], ports[j], macs[j]);
		    	                   scanned_profile.setInLocal(true);
		    				       onProgressUpdate(scanned_profile);
		    				       j++;
		    				       // Each profile takes at most one service, so j never exceeds
		    				       // profiles.length.
		    				       break;
		                	   }
                           }
                        }
                        
	                }
 		        }
        	}
        	else//no given profiles: accept every service that answers with its advertised MAC
        	{
	            // Each service fills at most one slot, so j stays within infos.length.
	            length = infos.length;
	            addresses = new InetAddress[length];
	            macs = new String[length];
	            ports = new int[length];
	            for(ServiceInfo info : infos)
	            {
	                if(info != null)
	                {
		               String txt_IP = info.getPropertyString(TXT_IP);
		               String txt_MAC = info.getPropertyString(TXT_MAC);
		               int txt_PORT = info.getPort();
		               
		               if(isCancelled == true)
                       {
                       	onCancelled();
                       	return;//cancel thread
                       }
		               if(txt_IP != null && !txt_IP.equalsIgnoreCase("null") && !txt_IP.equalsIgnoreCase(""))
		               {
		            	    String url = "http://";
		            	    url += txt_IP;
		            	    url += ":";
		            	    url += txt_PORT;
		            	    url += "/";
		            	    url += "?action=command&command=get_mac_address";
		            	    String recv_mac_from_camera = HTTPRequestSendRecv.getMacAddress(url);
		            	    if(recv_mac_from_camera != null)
		            	    {
		            	    	if(recv_mac_from_camera.equalsIgnoreCase(txt_MAC))
		            	    	{
		 			               try
		 			               {
		 				               addresses[j] = InetAddress.getByName(txt_IP);
		 				           }
		 				           catch (UnknownHostException e)
		 				           {
		 					           e.printStackTrace();
		 				           }
		 			               ports[j] = txt_PORT;
		 			               // The TXT MAC has no colons. Stored results use the colon form,
		 			               // the same form as the profile MACs kept above.
		 			               macs[j] = PublicDefine.add_colon_to_mac(txt_MAC);
		 			               scanned_profile = new ScanProfile(addresses[j], ports[j], macs[j]);
		 			               scanned_profile.setInLocal(true);
		 			               onProgressUpdate(scanned_profile);
		 				           j++;
		            	    	}
		            	    }
		               }
				       
	                }
	            }
        	}
        	
        } 
        
        // If nothing matched, or no service was found, scan_results stays null and that null is
        // passed on.
        if(j > 0)
        {
	        scan_results = new ScanProfile[j];
	        for (int i = 0; i < j; i++)
            {
	            scan_results[i] = new ScanProfile(addresses[i], ports[i], macs[i]);
            }
        }
        
	    onPostExecute(scan_results);
	}
	
	/**
	 * Only logs events. The results come from jmdns.list, not from this listener.
	 */
	private class SampleListener implements ServiceListener, ServiceTypeListener {
        @Override
        public void serviceAdded(ServiceEvent event) {
            System.out.println("ADD: " + event.getName());
        }

        @Override
        public void serviceRemoved(ServiceEvent event) {
            System.out.println("REMOVE: " + event.getName());
        }

        @Override
        public void serviceResolved(ServiceEvent event) {
            System.out.println("RESOLVED: " + event.getName());
        }

        @Override
        public void serviceTypeAdded(ServiceEvent event) {
            System.out.println("TYPE: " + event.getType());
        }

        @Override
        public void subTypeForServiceTypeAdded(ServiceEvent event) {
        }

    }

}
