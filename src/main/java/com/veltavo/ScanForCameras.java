/*
 * Discovers cameras on the phone's Wi-Fi IPv4 subnet and resolves each one's address and page
 * port, running as a Runnable on a worker thread. run first derives the broadcast and own
 * addresses from DHCP. It then either quick-scans known profiles (UDP for one model id, an HTTP
 * MAC check for the rest) or hands off to send_page_request, which does a broadcast query-all or a
 * per-profile UDP, HTTP and TCP search. Each camera found is posted to the optional Handler as it
 * appears, and the final array goes to the IScanner callback before isFinished is set. Other
 * threads call cancel to stop early and getScanResults to wait; the setters only take effect if
 * called before run reads the fields.
 */
package com.veltavo;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeoutException;

class ScanForCameras implements Runnable {
    /**
     * Prefix of every outgoing request: the build methods append the phone's padded IPv4 address
     * and, for a targeted request, the lowercase 17-character MAC. Its first seven characters are
     * also the tag every accepted reply must start with.
     */
    private final static String SCAN_REQUEST = "Mot-Cam QUERY   *               ";
    /**
     * Requests are broadcast to UDP 10000, while replies arrive on UDP 10001 or, in the fallback
     * path, as a TCP connection to 10002. Binding these fixed ports throws if another socket
     * already holds them, so two scans cannot run at once.
     */
    private final static int REQUEST_PORT = 10000;
    private final static int REPLY_PORT = 10001;
    private final static int TCP_REPLY_PORT = 10002;
    /**
     * Caps the general-scan arrays; matching replies beyond 50 are still received but dropped.
     */
    private final static int MAX_CAMERA_NUM = 50;
    private final static int MAX_CHANNEL_NUM = 4;

    private boolean shouldGetSnapshot;    // true: get camera's snapshot, false : not

    private InetAddress broadcast;
    private InetAddress ownIp;
    /**
     * index and status are handed to the scanner callback in onPostExecute together with the
     * results.
     */
    private int index;
    private int status;
    private Context mContext;
    private IScanner scanner;
    private Handler mHandler;

    private ProgressDialog dialog;

    private boolean silence = true;
    private boolean isQuickScan;

    /**
     * Assigned only when at least one camera was recorded, so it stays null when nothing is found
     * or when send_page_request returns early on cancellation.
     */
    private ScanProfile[] reduced_scan_results = null;
    /**
     * Profiles to probe; null selects the general broadcast scan in send_page_request, and makes a
     * quick scan find nothing.
     */
    private ScanProfile[] scanned_profiles = null;
    
    /**
     * Volatile because cancel and getScanResults run on other threads while run polls these flags.
     * Cancellation is checked only between network steps, so a pending receive, accept or HTTP
     * call runs to its timeout first.
     */
    private volatile boolean isCancelled = false;
    private volatile boolean isFinished = false;

    public static final int SUCCESS = 1;
    public static final int REASON_AUTHORIZED_PWD_NEEDED = 2;
    public static final int REASON_NULL_CAM_PROFILE = 3;
    public static final int REASON_NULL_CONTENT_TYPE = 4;

    private static final String TAG = "mbp"; // Tag to be used in debug
                                             // messages

    public ScanForCameras(Context context, Handler handler, IScanner scannerCallback) {

        this.mContext = context;
        this.mHandler = handler;
        this.scanner = scannerCallback;
        this.isQuickScan = false;

        this.silence = true;
        shouldGetSnapshot = false;
    }

    /**
     * Without a Handler, progress updates are dropped and only the final callback reports results.
     */
    public ScanForCameras(Context context, IScanner scannerCallback) {

        this.mContext = context;
        this.mHandler = null;
        this.scanner = scannerCallback;
        this.isQuickScan = false;

        this.silence = true;

        shouldGetSnapshot = false;
    }
 
    public void setQuickScan(boolean quick) {
	this.isQuickScan = quick;
    }

    public void setShouldGetSnapshot(boolean shouldGetSnapshot) {
        this.shouldGetSnapshot = shouldGetSnapshot;
    }

    public void setSilence(boolean silence) {
	this.silence = silence;
    }

    public void setProfiles(ScanProfile[] profiles)
    {
        this.scanned_profiles = profiles;
    }

    public void cancel(){
	this.isCancelled = true;
    }

    public boolean isCancelled(){
	return this.isCancelled;
    }

    public boolean isFinished() {
	return this.isFinished;
    }

    /**
     * Polls every 500 ms until onPostExecute sets isFinished, with no upper bound. Cancellation is
     * checked only on entry, so a cancel made later still waits for run to return. Returns null
     * when no camera was recorded.
     */
    public ScanProfile[] getScanResults()throws CancellationException{
	if (isCancelled)
	    throw new CancellationException();

	while(!isFinished){
	    try{
		Thread.sleep(500);
	    }
	    catch( Exception e){
		e.printStackTrace();
	    }
	}

	return this.reduced_scan_results;
    }

    
    /**
     * timeout is a duration in milliseconds added to the current time; for 3000 the loop polls
     * about six times before throwing TimeoutException, and it can overshoot by up to one 500 ms
     * sleep.
     */
    public ScanProfile[] getScanResults(long timeout)throws TimeoutException{
	if (isCancelled)
	    throw new CancellationException();

	long now = System.currentTimeMillis();
	timeout += now; 
	while(!isFinished && (now <= timeout) ){
	    try{
		Thread.sleep(500);
	    }catch(Exception e){
		e.printStackTrace();
	    }

	    now = System.currentTimeMillis();
	}

	if ( !isFinished ){
	    throw new TimeoutException();
	}
	else
	    return this.reduced_scan_results;
    }

    protected void onCancelled(){
	
    }

    protected void onPreExecute() {

    }

    /**
     * Only the first profile is posted, as message what 3, so the UI can show each camera as soon
     * as it is found.
     */
    protected void onProgressUpdate(ScanProfile... values) {
	if( mHandler != null )
	    mHandler.sendMessage(Message.obtain(mHandler,3,values[0] ));
    }

    /**
     * The callback runs before isFinished is set, so threads blocked in getScanResults wake only
     * after the scanner has the results.
     */
    protected void onPostExecute(ScanProfile[] profiles) {

	scanner.updateScanResult(profiles, this.status, this.index);

	this.isFinished = true;
    }

    /**
     * With profiles, probes each camera in turn; without, broadcasts one query-all request and
     * gathers replies until one second passes with none. On cancellation it closes the socket and
     * returns before building results, and run still calls onPostExecute afterwards.
     */
    private void send_page_request(ScanProfile[] scanned_profiles){
	// first open a socket to receive the cameras' replies,
	// if it can not be opened, try up to 3 times.
	int try_num, reply_num;
	DatagramSocket reply_socket = null;
	// sender address of a reply received over TCP
	InetAddress[] tcpAddress = new InetAddress[1];
	
	reply_socket = null;
	reply_num = 0;
	// A successful bind sets try_num to 0, so --try_num goes negative and the loop ends. A
	// SocketException, for example port 10001 already bound, allows up to three attempts. The
	// one-second sleep runs even after a successful bind.
	try_num = 3; 
	do {		    
	    try {
		// The one-second receive timeout bounds every receive below and is what ends collection in
		// the general scan.
		reply_socket = new DatagramSocket(REPLY_PORT); 
		reply_socket.setBroadcast(true);
		reply_socket.setSoTimeout(1000);
		try_num = 0;
	    }
	    catch (SocketException e) {
		reply_socket = null;
	    }catch(Throwable e){
		throw e;
	    }

	    if ( isCancelled() ) {
		if ( reply_socket != null ) {
		    reply_socket.close();
		}
		onCancelled();
		return;
	    }
	    
	    // wait for a sec.
	    try { 
		Thread.sleep(1000); 
	    } catch (InterruptedException e) { 
	    }
		
	} while ( --try_num > 0 );

	InetAddress[] senderAddress = new InetAddress[MAX_CAMERA_NUM];
	String[] macArray = new String[MAX_CAMERA_NUM];
	int[] pageNumArray = new int[MAX_CAMERA_NUM];
	// If the socket never opened, nothing is sent, reply_num stays 0 and the results stay null.
	if ( reply_socket != null ) {
	    //specific scan.
	    if(scanned_profiles!=null) {
		senderAddress = new InetAddress[scanned_profiles.length];
		macArray = new String[scanned_profiles.length];
		pageNumArray = new int[scanned_profiles.length];
		reply_num = 0;
		for ( ScanProfile profile : scanned_profiles) {

		    // Cameras whose address lies outside the phone's subnet are reported with inLocal
		    // false and not probed.
		    if ( shouldSkipScannning(profile) ) {
        		ScanProfile sp = new ScanProfile(profile.get_inetAddress(), profile.get_port(), profile.get_MAC());
        		sp.setInLocal(false);
        		onProgressUpdate(sp);
			continue;
		    }

		    if ( isCancelled() ) {
			reply_socket.close();
			onCancelled();
			return;
		    }
		    
		    byte[] spPage_request = null;

		    try {
			// A MAC whose length is not 17 makes build_page_request throw, and the profile is
			// skipped with no progress report.
			spPage_request = build_page_request(profile.get_MAC());
		    } catch (InvalidObjectException e) {
			continue;
		    }

		    // if the device has a un-auth page with mac address return ... 
		    // then let's try its default page auth process
		    if( profile.get_inetAddress() != null ) {
			
			String[] params  = new String[1];
			// The HTTP answer is compared without colons, so AA:BB:CC:DD:EE:FF must come back as
			// AABBCCDDEEFF; equals is case-sensitive, so case must match too.
			String swaped_mac = profile.get_MAC().replaceAll(":", "");;
			String target_mac = null;
			params[0] = "http://" + profile.get_inetAddress().getHostAddress() + ":" + profile.get_port() + "/?action=command&command=get_mac_address";
			
			// the default page auth process
			target_mac = HTTPRequestSendRecv.getMacAddress(params);
			// On a match the stored port serves as the page number and the UDP and TCP steps are
			// skipped for this profile.
			if( target_mac != null && target_mac.equals(swaped_mac) ) {
			    // record and then continue
			    senderAddress[reply_num] = profile.get_inetAddress();
			    macArray[reply_num] = profile.get_MAC();
			    pageNumArray[reply_num] = profile.get_port();
			    reply_num ++;

			    // save profile, set in local
        		    ScanProfile sp = new ScanProfile(profile.get_inetAddress(), profile.get_port(), profile.get_MAC());
        		    sp.setInLocal(true);
        		    onProgressUpdate(sp);

			    continue;
			}
		    } 

		    byte[] reply = null;
		    DatagramPacket packet = null;
		    DatagramPacket rp_packet = null;
		    boolean gotten_reply = false;
		    int i;
		    // i runs 1 then 0, giving at most two send and receive rounds, each waiting up to the
		    // one-second timeout.
		    for ( i=1; i>=0 && !gotten_reply; --i ) { /* try to send camera page request if not got reply */
			try {
			    if ( isCancelled() ) {
				reply_socket.close();
				onCancelled();
				return;
			    }

			    reply = new byte[41];
			    packet = new DatagramPacket( spPage_request,
                                                         spPage_request.length,
                                                         broadcast, REQUEST_PORT );
			    rp_packet = new DatagramPacket( reply, 41 );
			    reply_socket.send( packet );
			    reply_socket.receive(rp_packet);
			    // Reply layout read here: bytes 0 to 6 are the tag, 16 to 23 a space-padded page
			    // number, 24 to 40 the MAC as text, 41 bytes in all.
			    byte[] data = rp_packet.getData();
			    String match = new String( data, 0, 7,
						       "UTF-8" );
			    if ( match.equalsIgnoreCase( "Mot-Cam" ) ) {
				String rcvd_mac = new String( data, 24,
                                                              17, "UTF-8" ).toUpperCase();

				// The received MAC is uppercased before comparing, so this path matches only
				// profiles whose stored MAC is uppercase.
				if ( rcvd_mac.equals( profile.get_MAC() ) ) {
				    String spPageString = new String( data,16, 8, "UTF-8").trim();
				    int pageNum = Integer.parseInt( spPageString );
				    InetAddress ia = rp_packet.getAddress();
				    data = rp_packet.getData();
				    new String( data, 9, 6, "UTF-8" );
				    senderAddress[reply_num] = ia;
				    macArray[reply_num] = rcvd_mac;
				    pageNumArray[reply_num] = pageNum;
				    reply_num ++;
				    gotten_reply = true;

				    // save profile, set in local
				    ScanProfile sp = new ScanProfile(ia, pageNum, rcvd_mac);
				    sp.setInLocal(true);
				    onProgressUpdate(sp);
				}
			    }
			} catch ( UnsupportedEncodingException e) {
			    e.printStackTrace();
			} catch ( IOException e ) {
			    // A receive timeout arrives here as an IOException, leaving gotten_reply false so
			    // the next round resends.
			    e.printStackTrace();
			}

			if ( !gotten_reply && isCancelled() ) {
			    reply_socket.close();
			    onCancelled();
			    return;
			}
		    }

		    // no UDP reply: send the request once more and wait for the reply over TCP
		    if ( !gotten_reply ) {

			if ( isCancelled() ) {
			    reply_socket.close();
			    onCancelled();
			    return;
			}

			// reply is a fresh zero-filled buffer, so if no TCP connection arrives the tag check
			// below fails and the profile stays unrecorded.
			reply = new byte[41];
			packet = new DatagramPacket(spPage_request,spPage_request.length, broadcast, REQUEST_PORT );
			try {
			    reply_socket.send( packet );
			    
			}
			catch ( IOException e ) {
			}

			// Blocks up to two seconds on the TCP port; tcpAddress[0] is written only when a
			// camera connects, and the same array is reused for every profile.
			receiveResponseViaTCP( reply, tcpAddress );

			try {
			    String match = new String( reply, 0, 7, "UTF-8" );
			    if ( match.equalsIgnoreCase( "Mot-Cam" ) ) {
				String dm_mac = new String( reply, 24, 17, "UTF-8" );
				dm_mac = dm_mac.toUpperCase();
				if ( dm_mac.equals( profile.get_MAC() ) ) {
				    String spPageString = new String( reply, 16, 8, "UTF-8").trim();
				    int pageNum = Integer.parseInt( spPageString );
				    senderAddress[reply_num] = tcpAddress[0];
				    macArray[reply_num] = dm_mac;
				    pageNumArray[reply_num] = pageNum;
				    reply_num ++;
				    gotten_reply = true;

				    // save profile, set in local
				    ScanProfile sp = new ScanProfile(tcpAddress[0], pageNum, dm_mac);
				    sp.setInLocal(true);
				    onProgressUpdate(sp);
				}
			    }
			} catch ( UnsupportedEncodingException e ) {
			    
			}
		    }
		}
		
	    }
	    else{
		//General scan.
		reply_num = 0;
		senderAddress = new InetAddress[MAX_CAMERA_NUM];
		macArray = new String[MAX_CAMERA_NUM];
		pageNumArray = new int[MAX_CAMERA_NUM];
		byte[] reply = new byte[41];
		byte[] data_byte;
		// The query-all request carries no MAC, so every camera that hears the broadcast may
		// answer.
		byte[] searchAll = build_page_request_query_all();
		DatagramPacket packet = new DatagramPacket( searchAll, searchAll.length, broadcast, REQUEST_PORT );
		DatagramPacket receivePacket = new DatagramPacket( reply, 41);

		boolean loopRecv = true;

		try{
		    reply_socket.send( packet );
		}catch(IOException e){
		    e.printStackTrace();
		    loopRecv = false;
		}

		// Every receive reuses the same 41-byte buffer. A timeout is an IOException but not a
		// SocketException, so one silent second ends the loop, while other SocketExceptions keep
		// listening.
		while(loopRecv){
		    if (isCancelled()) {
			reply_socket.close();
			onCancelled();
			return;
		    }

		    try{
			reply_socket.receive( receivePacket );
			data_byte = receivePacket.getData();
			String check = new String( data_byte, 0, 7, "UTF-8" );

			// Once 50 entries are stored, further matching replies are read but ignored; the MAC
			// is kept as received, without case change.
			if ( check.equalsIgnoreCase( "Mot-Cam" ) && reply_num < senderAddress.length ) {
			    String rsv_mac = new String( data_byte, 24, 17, "UTF-8" );
			    String spPage = new String( data_byte, 16, 8, "UTF-8").trim();
			    int pageNum = Integer.parseInt( spPage );
			    InetAddress ip1 = receivePacket.getAddress();
			    data_byte = receivePacket.getData();
			    new String( data_byte, 9, 6, "UTF-8" );

			    senderAddress[reply_num] = ip1;
			    macArray[reply_num] = rsv_mac;
			    pageNumArray[reply_num] = pageNum;
			    reply_num ++;
			}

			loopRecv = true;
		    }
		    catch(SocketException e){
			// keep listening
			e.printStackTrace();
		    }
		    catch(IOException e){
			e.printStackTrace();
			loopRecv = false;
		    }
		}

		if (isCancelled()) {
		    reply_socket.close();
		    onCancelled();
		    return;
		}		    
	    
	    }

	    // close reply socket
	    reply_socket.close();
	}

	// Entries are copied into an array sized to the count, so the unused null slots of the
	// fixed-size arrays never reach callers.
	if ( reply_num > 0) {
	    reduced_scan_results = new ScanProfile[reply_num];

	    for ( int i = 0; i < reply_num; ++i ) {
		reduced_scan_results[i] = new ScanProfile( senderAddress[i], pageNumArray[i], macArray[i] );
	    }
	}
    }


    /**
     * Returns true only for a profile whose address is outside the phone's subnet; a profile with
     * no address is never skipped.
     */
    private boolean shouldSkipScannning(ScanProfile profile){
	    boolean bSkip = false;
	    if( profile.get_inetAddress() != null ) {
		WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);				
		DhcpInfo phone_dhcp = wm.getDhcpInfo();

		int phone_subnet;
		// DhcpInfo keeps IPv4 values with the first octet in the lowest byte, so the device bytes
		// are packed the same way below.
		phone_subnet = phone_dhcp.ipAddress & phone_dhcp.netmask;
		
		//in local.
		int dev_subnet = 0;
		byte[] ab = profile.get_inetAddress().getAddress();
		for(int i=0;  i<ab.length; i++){
		    dev_subnet |= ( ab[i] & 0xFF ) << (8 * i);
		}

		dev_subnet = dev_subnet & phone_dhcp.netmask;
		if ( phone_subnet != dev_subnet ) {
		    bSkip = true;
		}
	    }

	    return bSkip;
    }

    // waits up to 2 seconds for a camera to connect on the TCP reply port and reads its reply
    private int receiveResponseViaTCP(byte[] reply, InetAddress[] address) {

	// Returns the count from one read, or -1 when nothing connects within two seconds or an I/O
	// error occurs; the server socket is opened fresh on each call and closed before returning.
	int nRtn = -1;
	Socket client_sock = null;
        ServerSocket server_sock = null;
	try {
	    server_sock = new ServerSocket(TCP_REPLY_PORT);
	    server_sock.setSoTimeout(2000);
	    client_sock = server_sock.accept();
	    if ( client_sock != null ) {
		DataInputStream client_is = new DataInputStream (new BufferedInputStream(client_sock.getInputStream(), 1024));
		// A single read fills at most the 41-byte buffer and may return fewer bytes if the camera
		// sends in pieces.
		nRtn = client_is.read(reply);
		address[0] = client_sock.getInetAddress();
		client_sock.close();
	    }	    
	} catch (IOException e) {

	} 
	
	try {
	    if ( server_sock != null ) {
		server_sock.close();
	    }
	} catch (IOException e) {}
        try {
	    if ( client_sock != null ) {
		client_sock.close();
	    }
	} catch (IOException e) {
	    e.printStackTrace();
        }
	return nRtn;
    }

    /**
     * Sets broadcast and ownIp, which every request builder and send relies on; a failure is
     * printed by run and the fields stay unset.
     */
    private void getAddresses() throws IOException {
    // TODO this function will only support IPv4,
	// it should be able to work IPv6 too
	WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
	DhcpInfo dhcp = wifi.getDhcpInfo();
	byte[] quads = new byte[4];
	int thebroadcast = ( dhcp.ipAddress & dhcp.netmask ) | ~dhcp.netmask;
	for ( int i = 0; i < 4; ++i ) {
	    // Bytes are taken lowest first because DhcpInfo stores the first octet in the low byte.
	    quads[i] = (byte) ( ( thebroadcast >> i * 8 ) & 0xFF );
	}
	broadcast = InetAddress.getByAddress( quads );
	for ( int i = 0; i < 4; ++i ) {
	    quads[i] = (byte) ( ( dhcp.ipAddress >> i * 8 ) & 0xFF );
	}
	ownIp = InetAddress.getByAddress( quads );
    }

    /**
     * Returns SCAN_REQUEST, then the padded own address, then the lowercase MAC; a MAC whose
     * length is not 17 throws InvalidObjectException. Null is returned only if UTF-8 encoding were
     * unsupported.
     */
    private byte[] build_page_request( String devMAC ) throws InvalidObjectException {
	String sp = ownIp.toString().substring(1);
	int padding = 16 - ownIp.toString().length();
	if ( padding > 0 ) {
	    for ( int i = 0; i < padding; ++i ) {
		sp += " ";
	    }
	}
	String mess = SCAN_REQUEST + sp;
	if ( devMAC.length() != 17 ) {
	    throw new InvalidObjectException( "Invalid Device Mac : " + devMAC );
	}
	mess += devMAC.toLowerCase();
	try {
	    return mess.getBytes( "UTF-8" );
	} catch ( UnsupportedEncodingException e ) {

	    e.printStackTrace();
	}
	return null;
    }

    /**
     * Same layout as build_page_request without a MAC, for the general scan's single broadcast.
     */
    private byte[] build_page_request_query_all() {
	String sp = ownIp.toString().substring(1);
	int padding = 16 - ownIp.toString().length();
	if ( padding > 0 ) {
	    for ( int i = 0; i < padding; ++i ) {
		sp += " ";
	    }
	}
	
	String mess = SCAN_REQUEST + sp;
	try {
	    return mess.getBytes( "UTF-8" );
	} catch ( UnsupportedEncodingException e ) {
	    
	    e.printStackTrace();
	}
	return null;
    }
    
    /**
     * Always ends with onPostExecute, even after cancellation or a failed socket, so waiters in
     * getScanResults are released.
     */
    public void run() {

        int reply_num, try_num;
        DatagramSocket reply_socket;

	this.onPreExecute();
	try {
	    getAddresses();
	} catch ( IOException e ) {
	    e.printStackTrace();
	}
	
	if( this.isQuickScan ) {
	    int[] page_array = null;
	    String[] mac_array = null;
	    InetAddress[] inetAddr_array = null;
	    reply_num = 0;
	
	    if ( scanned_profiles != null ) {
		inetAddr_array = new InetAddress[scanned_profiles.length];
		mac_array = new String[scanned_profiles.length];
		page_array = new int[scanned_profiles.length];
		// A quick scan tries to bind the UDP reply port once, with no sleep; if that fails no
		// profile is probed.
		try_num = 1; 
		do {		    
		    try {
			reply_socket = new DatagramSocket(REPLY_PORT); 
			reply_socket.setBroadcast(true);
			reply_socket.setSoTimeout(1000);
			try_num = 0;
		    }
		    catch (SocketException e) {
			reply_socket = null;
		    }catch(Throwable e){
			throw e;
		    }

		    if ( isCancelled() ) {
			if ( reply_socket != null ) {
			    reply_socket.close();
			    reply_socket = null;
			}
			break;
		    }
		    
		} while (--try_num > 0);
		

		if ( reply_socket != null )
		{
		    for ( ScanProfile profile : scanned_profiles )
		    {
			// Profiles without an address cannot be probed in a quick scan and are dropped with no
			// progress report.
			if( profile.get_inetAddress() == null ) {
			    continue;
			}

			if( shouldSkipScannning(profile) ) {
			    ScanProfile sp = new ScanProfile(profile.get_inetAddress(), profile.get_port(), profile.get_MAC());
			    sp.setInLocal(false);
			    onProgressUpdate(sp);
			    continue;		    
			}

			// Model id 0036 gets one UDP round with a one-second timeout and no TCP fallback;
			// every other model is checked over HTTP only.
			if( profile.getModelId().equalsIgnoreCase("0036") ) {
			    byte[] spPage_request;
			    byte[] reply;
			    try {
				spPage_request = build_page_request(profile.get_MAC());
			    }
			    catch ( InvalidObjectException e ) {
				continue;
			    }

			    if ( !isCancelled() ) {
				reply = null;
				DatagramPacket packet;
				DatagramPacket rp_packet;
				try {
				    reply = new byte[41];
				    packet = new DatagramPacket( spPage_request, spPage_request.length, broadcast, REQUEST_PORT );
				    rp_packet = new DatagramPacket( reply, 41 );
				    reply_socket.send( packet );
				    reply_socket.receive(rp_packet);
				    byte[] data = rp_packet.getData();
				    String match = new String( data, 0, 7, "UTF-8" );
				    if ( match.equalsIgnoreCase( "Mot-Cam" ) ) {
					String rcvd_mac = new String( data, 24, 17, "UTF-8" ).toUpperCase();
					if ( rcvd_mac.equals( profile.get_MAC() ) ) {
					    String spPageString = new String( data,16, 8, "UTF-8").trim();
					    int pageNum = Integer.parseInt( spPageString );
					    InetAddress ia = rp_packet.getAddress();
					    data = rp_packet.getData();
					    new String( data, 9, 6, "UTF-8" );

					    inetAddr_array[reply_num] = ia;
					    mac_array[reply_num] = rcvd_mac;
					    page_array[reply_num] = pageNum;
					    reply_num ++;
					    // save profile, set in local
					    ScanProfile sp = new ScanProfile(ia, pageNum, rcvd_mac);
					    sp.setInLocal(true);
					    onProgressUpdate(sp);
					    // After recording, continue moves to the next profile; a mismatch or
					    // timeout falls through to the cancel check.
					    continue;
					}
				    }
				} catch ( UnsupportedEncodingException e) {
				    e.printStackTrace();
				} catch ( IOException e ) {
				    e.printStackTrace();
				}

				if ( isCancelled() ) {
				    // break leaves the profile loop, yet the socket is still closed and the
				    // cameras found so far are still built into results.
				    break;
				}
			    }

			}else{		    
			
			    String[] params  = new String[1];
			    String swaped_mac = profile.get_MAC().replaceAll(":", "");;
			    String target_mac = null;
			    params[0] = "http://" + 
				       profile.get_inetAddress().getHostAddress() + 
				       ":" + 
				       profile.get_port() + 
				       "/?action=command&command=get_mac_address";
			    // The reply must equal the colon-free MAC exactly; on a match the stored port is
			    // used as the page number.
			    target_mac = HTTPRequestSendRecv.getMacAddress(params);

			    if( target_mac != null && 
				target_mac.equals(swaped_mac) )
			    {
				// record and then continue
				inetAddr_array[reply_num] = profile.get_inetAddress();
				mac_array[reply_num] =  profile.get_MAC();
				page_array[reply_num] = profile.get_port();
				reply_num ++;

				// with mac save profile, set in local
	        		ScanProfile sp = new ScanProfile(profile.get_inetAddress(), profile.get_port(), profile.get_MAC());
	        		sp.setInLocal(true);
	        		onProgressUpdate(sp);
			    }
			}
		    }

		    // close reply socket
		    reply_socket.close();
		}
	    }
	
	    // Only matched profiles are copied, so this array can be shorter than scanned_profiles.
	    if ( reply_num > 0) {
		reduced_scan_results = new ScanProfile[reply_num];
	    	for ( int i = 0; i < reply_num; ++i ) {
		    reduced_scan_results[i] = 
			new ScanProfile( inetAddr_array[i], page_array[i], mac_array[i] );
	    	}
	    }
	}
	else{
	    // Full scan: profiles probed one by one, or a broadcast query-all when scanned_profiles is
	    // null.
	    send_page_request( this.scanned_profiles );
	}

	this.onPostExecute( reduced_scan_results );
    }
}
