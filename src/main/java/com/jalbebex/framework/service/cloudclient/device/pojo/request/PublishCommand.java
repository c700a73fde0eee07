package com.jalbebex.framework.service.cloudclient.device.pojo.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.jalbebex.framework.networkinterface.v1.pojo.HubbleRequest;

import java.util.Locale;

/**
 * Request body for publishing a command to a device. Gson writes only "command" and "attributes";
 * the transient fields (device IP, auth user, password) never reach the JSON. getCommandString
 * renders the same data as a flat "&key=value" string.
 */
public class PublishCommand extends HubbleRequest {

	/**
	 * These defaults hold until setDeviceAuthUser or setDevicePassword replaces them. The
	 * constants below are compile-time constants, so referring to them before their declaration is
	 * legal.
	 */
	private transient String mDeviceAuthUser = DEFAULT_BASIC_AUTH_USR;

	private transient String mDevicePassword = DEFAULT_CAM_PWD;
	
	public static final String DEFAULT_CAM_PWD = "000000";
	
	public static final String DEFAULT_BASIC_AUTH_USR = "camera";

	@Expose( deserialize = false, serialize = false )
	private String mRegistrationID;
	@SerializedName( "attributes" )
	private Attributes mAttributes;
	@SerializedName("command")
	private String mCommand;
	
	/**
	 * Transient, so it is never part of the serialized body.
	 */
	private transient String mDeviceIP;

	/**
	 * The command goes through setCommand, so it is stored upper-cased. The attributes object is
	 * kept by reference, not copied.
	 */
	public PublishCommand( String token, String registrationID, String command, Attributes attributes ) {
		super(token);
		mRegistrationID = registrationID;
		mAttributes = attributes;
		setCommand(command);
	}

	public String getRegistrationID() {
		return mRegistrationID;
	}

	/**
	 * 
	 * @param registrationID the registrationID to set
	 */
	public void setRegistrationID( String registrationID ) {
		mRegistrationID = registrationID;
	}

	/**
	 * @return the mAttributes
	 */
	public Attributes getAttributes() {
		return mAttributes;
	}
	
	/**
	 * @return the command
	 */
	public String getCommand() {
		return mCommand;
	}
	
	/**
	 * Set the command. it will be in Upper case
	 * @param command set the command
	 */
	public void setCommand(String command) {
		if(command != null) {
			// Locale.ENGLISH keeps the case mapping fixed. Under a Turkish default locale, "i"
			// would become a dotted capital İ and the command text would change.
			mCommand = command.toUpperCase(Locale.ENGLISH);
		} else {
			mCommand = null;
		}
	}

	/**
	 * @param attributes the attributes to set
	 */
	public void setAttributes( Attributes attributes ) {
		mAttributes = attributes;
	}

	/**
	 * set all the MVR Attributes
	 * @param mvrAttributes
	 */
	public void setMvrAttributes( CommandMVRAttributes mvrAttributes ) {
		// This replaces any MVR sub-object already present, so a grid or zone set earlier through
		// setMvrToggleGrid or setMvrToggleZone is lost. A null argument is ignored and does not
		// clear it.
		if(mvrAttributes != null) {
			if(mAttributes == null) {
				mAttributes = new Attributes();
			}
			mAttributes.setMvrToggleAttributes(mvrAttributes);
		}
	}
	
	/**
	 * set all the Tag Attributes
	 * @param tagAttributes
	 */
	public void setTagAttributes( CommandTagAttributes tagAttributes ) {
		if(tagAttributes != null) {
			if(mAttributes == null) {
				mAttributes = new Attributes();
			}
			mAttributes.setTagAttributes(tagAttributes);
		}
	}
	
	/**
	 * set al the Streaming Attributes
	 * @param streamingAttributes
	 */
	public void setStreamingAttributes( CommandStreamingAttributes streamingAttributes ) {
		if(streamingAttributes != null) {
			if(mAttributes == null) {
				mAttributes = new Attributes();
			}
			mAttributes.setStreamingAttributes(streamingAttributes);
		} 
	}
	
	/**
	 * set the Alarm Attribute
	 * @param alarm
	 */
	public void setAlarm(String alarm) {
		// As with every single-value setter here, a null argument is a no-op, so these setters
		// cannot clear a value. The Attributes object is created only on the first non-null value.
		// To clear a value, use getAttributes().setAlarm(null).
		if(alarm != null) {
			if(mAttributes == null) {
				mAttributes = new Attributes();
			}
			mAttributes.setAlarm(alarm);
		}
	}
	
	/**
	 * set the DogBarks Attribute
	 * @param dogBarks
	 */
	public void setDogBarks(String dogBarks) {
		if(dogBarks != null) {
			if(mAttributes == null) {
				mAttributes = new Attributes();
			}
			mAttributes.setDogBarks(dogBarks);
		}
	}
	
	/**
	 * set the duration Attribute
	 * @param dur
	 */
	public void setDur(String dur) {
		if(dur != null) {
			if(mAttributes == null) {
				mAttributes = new Attributes();
			}
			mAttributes.setDur(dur);
		}
	}
	
	/**
	 * set the duty cycle Attribute
	 * @param dutyCycle
	 */
	public void setDutyCycle(String dutyCycle) {
		if(dutyCycle != null) {
			if(mAttributes == null) {
				mAttributes = new Attributes();
			}
			mAttributes.setDutyCycle(dutyCycle);
		}
	}
	
	/**
	 * set the manual recording Attribute
	 * @param manualRec
	 */
	public void setManualRec(String manualRec) {
		if(manualRec != null) {
			if(mAttributes == null) {
				mAttributes = new Attributes();
			}
			mAttributes.setManualRec(manualRec);
		}
	}
	
	/**
	 * set the manual snap Attribute
	 * @param manualSnap
	 */
	public void setManualSnap(String manualSnap) {
		if(manualSnap != null) {
			if(mAttributes == null) {
				mAttributes = new Attributes();
			}
			mAttributes.setManualSnap(manualSnap);
		}
	}
	
	/**
	 * set the mode Attribute
	 * @param mode
	 */
	public void setMode(String mode) {
		if(mode != null) {
			if(mAttributes == null) {
				mAttributes = new Attributes();
			}
			mAttributes.setMode(mode);
		}
	}
	
	/**
	 * set the recording Attribute
	 * @param rec
	 */
	public void setRec(String rec) {
		if(rec != null) {
			if(mAttributes == null) {
				mAttributes = new Attributes();
			}
			mAttributes.setRec(rec);
		}
	}
	
	/**
	 * set the Set up status Attribute
	 * @param setup
	 */
	public void setSetup(String setup) {
		if(setup != null) {
			if(mAttributes == null) {
				mAttributes = new Attributes();
			}
			mAttributes.setSetup(setup);
		}
	}
	
	/**
	 * set the snap Attribute
	 * @param snap
	 */
	public void setSnap(String snap) {
		if(snap != null) {
			if(mAttributes == null) {
				mAttributes = new Attributes();
			}
			mAttributes.setSnap(snap);
		}
	}
	
	/**
	 * set the Stream Name Attribute
	 * @param streamName
	 */
	public void setStreamName(String streamName) {
		if(streamName != null) {
			if(mAttributes == null) {
				mAttributes = new Attributes();
			}
			mAttributes.setStreamName(streamName);
		}
	}
	
	/**
	 * Set the value in attributes
	 * @param value
	 */
	public void setValue(String value) {
		if(value != null) {
			if(mAttributes == null) {
				mAttributes = new Attributes();
			}
			mAttributes.setValue(value);
		}
	}
	
	/**
	 * Set the Sum attributes 
	 * @param sum
	 */
	public void setSum(String sum) {
		// Sum is serialized in the JSON attributes, but getCommandString never appends it.
		if(sum != null) {
			if(mAttributes == null) {
				mAttributes = new Attributes();
			}
			mAttributes.setSum(sum);
		}
	}
	
	
	
	/**
	 * Set the MVR Toggle Grid attribute
	 * @param mvrToggleGrid
	 */
	public void setMvrToggleGrid(String mvrToggleGrid) {
		if(mvrToggleGrid != null) {
			if(mAttributes == null) {
				mAttributes = new Attributes();
			}
			CommandMVRAttributes mvrToggleAttributes;
			// The existing sub-object is reused, so a zone set earlier survives setting the grid.
			// The write-back below only matters when a new sub-object was created.
			if(mAttributes.getMvrToggleAttributes() != null) {
				mvrToggleAttributes = mAttributes.getMvrToggleAttributes();
			} else {
				 mvrToggleAttributes = new CommandMVRAttributes();
			}
			mvrToggleAttributes.setGrid(mvrToggleGrid);
			mAttributes.setMvrToggleAttributes(mvrToggleAttributes);
		}
	}
	
	/**
	 * Set the MVR Toggle Zone attribute
	 * @param mvrToggleZone
	 */
	public void setMvrToggleZone(String mvrToggleZone) {
		if(mvrToggleZone != null) {
			if(mAttributes == null) {
				mAttributes = new Attributes();
			}
			CommandMVRAttributes mvrToggleAttributes;
			if(mAttributes.getMvrToggleAttributes() != null) {
				mvrToggleAttributes = mAttributes.getMvrToggleAttributes();
			} else {
				 mvrToggleAttributes = new CommandMVRAttributes();
			}
			mvrToggleAttributes.setZone(mvrToggleZone);
			mAttributes.setMvrToggleAttributes(mvrToggleAttributes);
		}
	}


	/**
	 * set the Tag ID in the attributes
	 * @param tagId
	 */
	public void setTagId(String tagId) {
		if(tagId != null) {
			if(mAttributes == null) {
				mAttributes = new Attributes();
			}
			CommandTagAttributes  tagAttributes;
			// This uses the same merge pattern as the MVR setters, so tag id, mac and type can be
			// set in any order without overwriting each other.
			if(mAttributes.getTagAttributes() != null) {
				tagAttributes = mAttributes.getTagAttributes();
			} else {
				tagAttributes = new CommandTagAttributes();
			}
			tagAttributes.setTagId(tagId);
			mAttributes.setTagAttributes(tagAttributes);
		}
	}
	
	/**
	 * set the tag mac in the pojo
	 * @param tagMac
	 */
	public void setTagMac(String tagMac) {
		if(tagMac != null) {
			if(mAttributes == null) {
				mAttributes = new Attributes();
			}
			CommandTagAttributes  tagAttributes;
			if(mAttributes.getTagAttributes() != null) {
				tagAttributes = mAttributes.getTagAttributes();
			} else {
				tagAttributes = new CommandTagAttributes();
			}
			tagAttributes.setTagMac(tagMac);
			mAttributes.setTagAttributes(tagAttributes);
		}
	}
	
	/**
	 * Set the Tag Type in the attributes pojo
	 * @param tagType
	 */
	public void setTagType(String tagType) {
		if(tagType != null) {
			if(mAttributes == null) {
				mAttributes = new Attributes();
			}
			CommandTagAttributes  tagAttributes;
			if(mAttributes.getTagAttributes() != null) {
				tagAttributes = mAttributes.getTagAttributes();
			} else {
				tagAttributes = new CommandTagAttributes();
			}
			tagAttributes.setTagType(tagType);
			mAttributes.setTagAttributes(tagAttributes);
		}
	}

	/**
	 * Set the NAT IP address to send in start stream
	 * @param clientNatIp
	 */
	public void setClientNatIp(String clientNatIp) {
		if(clientNatIp != null) {
			if(mAttributes == null) {
				mAttributes = new Attributes();
			}
			CommandStreamingAttributes  streamingAttributes;
			if(mAttributes.getStreamingAttributes() != null) {
				streamingAttributes = mAttributes.getStreamingAttributes();
			} else {
				streamingAttributes = new CommandStreamingAttributes();
			}
			streamingAttributes.setClientNatIp(clientNatIp);
			mAttributes.setStreamingAttributes(streamingAttributes);
		}
	}
	
	
	/**
	 * Set the NAT port to send in start stream
	 * @param clientNatPort
	 */
	public void setClientNatPort(String clientNatPort) {
		if(clientNatPort != null) {
			if(mAttributes == null) {
				mAttributes = new Attributes();
			}
			CommandStreamingAttributes  streamingAttributes;
			if(mAttributes.getStreamingAttributes() != null) {
				streamingAttributes = mAttributes.getStreamingAttributes();
			} else {
				streamingAttributes = new CommandStreamingAttributes();
			}
			streamingAttributes.setClientNatPort(clientNatPort);
			mAttributes.setStreamingAttributes(streamingAttributes);
		}
	}
	
	/**
	 * Set the mode in streaming attributes for start stream
	 * @param streamMode
	 */
	public void setStreamMode(String streamMode) {
		// The value goes into streaming_attributes.mode, not the top-level "mode" set by setMode.
		// Both are named "mode" in the JSON and in the command string.
		if(streamMode != null) {
			if(mAttributes == null) {
				mAttributes = new Attributes();
			}
			CommandStreamingAttributes  streamingAttributes;
			if(mAttributes.getStreamingAttributes() != null) {
				streamingAttributes = mAttributes.getStreamingAttributes();
			} else {
				streamingAttributes = new CommandStreamingAttributes();
			}
			streamingAttributes.setMode(streamMode);
			mAttributes.setStreamingAttributes(streamingAttributes);
		}
	}
	
	/**
	 * Set the stream id in the attributes
	 * @param streamId
	 */
	public void setStreamId(String streamId) {
		if(streamId != null) {
			if(mAttributes == null) {
				mAttributes = new Attributes();
			}
			CommandStreamingAttributes  streamingAttributes;
			if(mAttributes.getStreamingAttributes() != null) {
				streamingAttributes = mAttributes.getStreamingAttributes();
			} else {
				streamingAttributes = new CommandStreamingAttributes();
			}
			streamingAttributes.setStreamId(streamId);
			mAttributes.setStreamingAttributes(streamingAttributes);
		}
	}
	
	/**
	 * Set the time stamp in the attributes
	 * @param timeStamp
	 */
	public void setTimestamp(String timeStamp) {
		if(timeStamp != null) {
			if(mAttributes == null) {
				mAttributes = new Attributes();
			}
			CommandStreamingAttributes  streamingAttributes;
			if(mAttributes.getStreamingAttributes() != null) {
				streamingAttributes = mAttributes.getStreamingAttributes();
			} else {
				streamingAttributes = new CommandStreamingAttributes();
			}
			streamingAttributes.setTimeStamp(timeStamp);
			mAttributes.setStreamingAttributes(streamingAttributes);
		}
	}
	
	
	/**
	 * Set the year in timestamp in the attributes
	 * @param year
	 */
	public void setYear(String year) {
		if(year != null) {
			if(mAttributes == null) {
				mAttributes = new Attributes();
			}
			CommandStreamingAttributes  streamingAttributes;
			if(mAttributes.getStreamingAttributes() != null) {
				streamingAttributes = mAttributes.getStreamingAttributes();
			} else {
				streamingAttributes = new CommandStreamingAttributes();
			}
			streamingAttributes.setYear(year);
			mAttributes.setStreamingAttributes(streamingAttributes);
		}
	}
	
	public String getDeviceIP() {
		return mDeviceIP;
	}

	public void setDeviceIP(String mDeviceIP) {
		this.mDeviceIP = mDeviceIP;
	}

	public String getDeviceAuthUser() {
		return mDeviceAuthUser;
	}

	public void setDeviceAuthUser(String mDeviceAuthUser) {
		this.mDeviceAuthUser = mDeviceAuthUser;
	}

	public String getDevicePassword() {
		return mDevicePassword;
	}

	public void setDevicePassword(String mDevicePassword) {
		this.mDevicePassword = mDevicePassword;
	}
	
	/**
	 * Builds the lower-case command followed by "&key=value" for every attribute that is set.
	 */
	public String getCommandString() {
		// Without a command there is nothing to prefix, so null is returned even when attributes
		// are set.
		if(mCommand == null) {
			return null;
		}
		// The command is stored upper-case and sent lower-case: a command set as "Abc" renders as
		// "abc".
		String commandString = mCommand.toLowerCase(Locale.ENGLISH);
		if(mAttributes == null) {
			return commandString;
		}
		// Keys follow a fixed order, and values are appended exactly as stored. For example,
		// command "ABC" with value "1", dur "30" and tag id "7" gives
		// "abc&value=1&dur=30&tag_id=7".
		if(mAttributes.getValue() != null) {
			commandString = commandString + "&value=" + mAttributes.getValue();
		}
		
		if(mAttributes.getSetup() != null) {
			commandString = commandString + "&setup=" + mAttributes.getSetup();
		}
		
		if(mAttributes.getAlarm() != null) {
			commandString = commandString + "&alarm=" + mAttributes.getAlarm();
		}
		
		if(mAttributes.getDogBarks() != null) {
			commandString = commandString + "&dogbarks=" + mAttributes.getDogBarks();
		}
		
		if(mAttributes.getDur() != null) {
			commandString = commandString + "&dur=" + mAttributes.getDur();
		}
		
		if(mAttributes.getDutyCycle() != null) {
			commandString = commandString + "&duty_cycle=" + mAttributes.getDutyCycle();
		}
		
		if(mAttributes.getManualRec() != null) {
			commandString = commandString + "&manual_rec=" + mAttributes.getManualRec();
		}
		
		if(mAttributes.getManualSnap() != null) {
			commandString = commandString + "&manual_snap=" + mAttributes.getManualSnap();
		}
		
		// When a streaming mode is also set, "&mode=" appears twice, with this top-level one
		// first.
		if(mAttributes.getMode() != null) {
			commandString = commandString + "&mode=" + mAttributes.getMode();
		}
		
		if(mAttributes.getRec() != null) {
			commandString = commandString + "&rec=" + mAttributes.getRec();
		}
		
		if(mAttributes.getSnap() != null) {
			commandString = commandString + "&snap=" + mAttributes.getSnap();
		}
		if(mAttributes.getStreamName() != null) {
			commandString = commandString + "&stream_name=" + mAttributes.getStreamName();
		}
		// Each sub-object is checked before its fields, so an empty sub-object adds nothing.
		if(mAttributes.getTagAttributes() != null) {
			if(mAttributes.getTagAttributes().getTagId() != null) {
				commandString = commandString + "&tag_id=" + mAttributes.getTagAttributes().getTagId();
			}
			if(mAttributes.getTagAttributes().getTagMac() != null) {
				commandString = commandString + "&tag_mac=" + mAttributes.getTagAttributes().getTagMac();
			}
			if(mAttributes.getTagAttributes().getTagType() != null) {
				commandString = commandString + "&tag_type=" + mAttributes.getTagAttributes().getTagType();
			}
		}
		
		if(mAttributes.getMvrToggleAttributes() != null) {
			if(mAttributes.getMvrToggleAttributes().getGrid() != null) {
				commandString = commandString + "&grid="+mAttributes.getMvrToggleAttributes().getGrid();
			}
			if(mAttributes.getMvrToggleAttributes().getZone() != null)
			{
				commandString = commandString + "&zone="+mAttributes.getMvrToggleAttributes().getZone();
			}
		}
		
		if(mAttributes.getStreamingAttributes() != null) {
			if(mAttributes.getStreamingAttributes().getClientNatIp() != null) {
				commandString = commandString + "&client_nat_ip="+mAttributes.getStreamingAttributes().getClientNatIp();
			}
			if(mAttributes.getStreamingAttributes().getClientNatPort() != null) {
				commandString = commandString + "&client_nat_port="+mAttributes.getStreamingAttributes().getClientNatPort();
			}
			if(mAttributes.getStreamingAttributes().getMode() != null) {
				commandString = commandString + "&mode="+mAttributes.getStreamingAttributes().getMode();
			}
			if(mAttributes.getStreamingAttributes().getStreamId() != null) {
				commandString = commandString + "&stream_id="+mAttributes.getStreamingAttributes().getStreamId();
			}
			if(mAttributes.getStreamingAttributes().getTimeStamp() != null) {
				commandString = commandString + "&time_stamp="+mAttributes.getStreamingAttributes().getTimeStamp();
			}
			if(mAttributes.getStreamingAttributes().getYear() != null) {
				commandString = commandString + "&year="+mAttributes.getStreamingAttributes().getYear();
			}
		}
		return commandString;
	}

	/**
	 * This is a non-static inner class, so each instance holds its enclosing PublishCommand. Code
	 * outside this class must create one with command.new Attributes(). A default Gson leaves null
	 * fields out of the JSON.
	 */
	public class Attributes {

		@SerializedName("dur")
		private String mDur;
		
		@SerializedName("dogbarks")
		private String mDogbarks;
		
		@SerializedName("alarm")
		private String mAlarm;
		
		@SerializedName("value")
		private String mValue;
		
		@SerializedName("setup")
		private String mSetUp;
		
		@SerializedName("rec")
		private String mRec;
		
		@SerializedName("manual_rec")
		private String mManualRec;
		
		@SerializedName("stream_name")
		private String mStreamName;

		@SerializedName("snap")
		private String mSnap;

		@SerializedName("duty_cycle")
		private String mDutyCycle;

		@SerializedName("mode")
		private String mMode;

		@SerializedName("manual_snap")
		private String mManualSnap;
		
		@SerializedName("mvr_toggle_attributes")
		private CommandMVRAttributes mMVRToggleAttributes;
		
		@SerializedName("tag_attributes")
		private CommandTagAttributes mTagAttributes;
		
		@SerializedName("streaming_attributes")
		private CommandStreamingAttributes mStreamingAttributes;
		
		@SerializedName("sum")
		private String mSum;

		/**
		 * @return the mAlarm
		 */
		public String getAlarm() {
			return mAlarm;
		}

		/**
		 * @param alarm the mAlarm to set
		 */
		public void setAlarm(String alarm) {
			this.mAlarm = alarm;
		}

		/**
		 * @return the mDogBarks
		 */
		public String getDogBarks() {
			return mDogbarks;
		}

		/**
		 * @param dogBark the mDogBarks to set
		 */
		public void setDogBarks(String dogBark) {
			this.mDogbarks = dogBark;
		}

		/**
		 * @return the mDur
		 */
		public String getDur() {
			return mDur;
		}

		/**
		 * @param dur the mDur to set
		 */
		public void setDur(String dur) {
			this.mDur = dur;
		}

		/**
		 * @return the mDutyCycle
		 */
		public String getDutyCycle() {
			return mDutyCycle;
		}

		/**
		 * @param dutyCycle the mDutyCycle to set
		 */
		public void setDutyCycle(String dutyCycle) {
			this.mDutyCycle = dutyCycle;
		}

		/**
		 * @return the mManualRec
		 */
		public String getManualRec() {
			return mManualRec;
		}

		/**
		 * @param manualRec the mManualRec to set
		 */
		public void setManualRec(String manualRec) {
			this.mManualRec = manualRec;
		}

		/**
		 * @return the mManualSnap
		 */
		public String getManualSnap() {
			return mManualSnap;
		}

		/**
		 * @param manualSnap the mManualSnap to set
		 */
		public void setManualSnap(String manualSnap) {
			this.mManualSnap = manualSnap;
		}

		/**
		 * @return the mMode
		 */
		public String getMode() {
			return mMode;
		}

		/**
		 * @param mode the mMode to set
		 */
		public void setMode(String mode) {
			this.mMode = mode;
		}
		
		/**
		 * @return the mMvrToggleAttributes
		 */
		public CommandMVRAttributes getMvrToggleAttributes() {
			return mMVRToggleAttributes;
		}

		/**
		 * @param mvrToggleAttributes the attributes to set
		 */
		public void setMvrToggleAttributes(CommandMVRAttributes mvrToggleAttributes) {
			this.mMVRToggleAttributes = mvrToggleAttributes;
		}

	

		/**
		 * @return the mRec
		 */
		public String getRec() {
			return mRec;
		}

		/**
		 * @param rec the mRec to set
		 */
		public void setRec(String rec) {
			this.mRec = rec;
		}

		/**
		 * @return the mSetUp
		 */
		public String getSetup() {
			return mSetUp;
		}

		/**
		 * @param setup the mSetUp to set
		 */
		public void setSetup(String setup) {
			this.mSetUp = setup;
		}

		/**
		 * @return the mSnap
		 */
		public String getSnap() {
			return mSnap;
		}

		/**
		 * @param snap the mSnap to set
		 */
		public void setSnap(String snap) {
			this.mSnap = snap;
		}

		/**
		 * @return the stream_name
		 */
		public String getStreamName() {
			return mStreamName;
		}

		/**
		 * @param stream_name the stream_name to set
		 */
		public void setStreamName(String stream_name) {
			this.mStreamName = stream_name;
		}

		/**
		 * @return the mTagAttributes
		 */
		public CommandTagAttributes getTagAttributes() {
			return mTagAttributes;
		}

		/**
		 * @param tagAttributes the mTagAttributes to set
		 */
		public void setTagAttributes(CommandTagAttributes tagAttributes) {
			this.mTagAttributes = tagAttributes;
		}

		/**
		 * @return the mStreamingAttributes
		 */
		public CommandStreamingAttributes getStreamingAttributes() {
			return mStreamingAttributes;
		}

		/**
		 * @param streamingAttributes the mStreamingAttributes to set
		 */
		public void setStreamingAttributes(
				CommandStreamingAttributes streamingAttributes) {
			this.mStreamingAttributes = streamingAttributes;
		}

		/**
		 * @return the mValue
		 */
		public String getValue() {
			return mValue;
		}

		/**
		 * @param value the mValue to set
		 */
		public void setValue(String value) {
			this.mValue = value;
		}

		/**
		 * @return the mSum
		 */
		public String getSum() {
			return mSum;
		}

		/**
		 * @param sum the mSum to set
		 */
		public void setSum(String sum) {
			this.mSum = sum;
		}
	}

	public class CommandTagAttributes {
		@SerializedName("tag_id")
		private String mTagID;
		@SerializedName("tag_mac")
		private String mTagMac;
		@SerializedName("tag_type")
		private String mTaType;
		/**
		 * @return the mTagID
		 */
		public String getTagId() {
			return mTagID;
		}
		/**
		 * @return the mTagMac
		 */
		public String getTagMac() {
			return mTagMac;
		}
		/**
		 * @return the mTaType
		 */
		public String getTagType() {
			return mTaType;
		}
		/**
		 * @param tag_id the mTagID to set
		 */
		public void setTagId(String tag_id) {
			this.mTagID = tag_id;
		}
		/**
		 * @param tag_mac the mTagMac to set
		 */
		public void setTagMac(String tag_mac) {
			this.mTagMac = tag_mac;
		}
		/**
		 * @param tag_type the mTaType to set
		 */
		public void setTagType(String tag_type) {
			this.mTaType = tag_type;
		}
	}
	
	public class CommandMVRAttributes {

		@SerializedName("grid")
		private String mGrid;
		
		@SerializedName("zone")
		private String mZone;
		
		/**
		 * @return the mGrid
		 */
		public String getGrid() {
			return mGrid;
		}
		
		public String getZone() {
			return mZone;
		}
		/**
		 * @param mGrid the mGrid to set
		 */
		public void setGrid(String mGrid) {
			this.mGrid = mGrid;
		}
		
		/**
		 * @param mZone the mZone to set
		 */
		public void setZone(String mZone) {
			this.mZone = mZone;
		}
			
	}
	
	/**
	 * This mode is separate from the top-level mode in Attributes, although both serialize as
	 * "mode".
	 */
	public class CommandStreamingAttributes {

		@SerializedName("client_nat_ip")
		private String mClientNatIP;
		
		@SerializedName("client_nat_port")
		private String mClientNatPort;
		
		@SerializedName("mode")
		private String mMode;
		
		@SerializedName("stream_id")
		private String mStreamID;

		@SerializedName("time_stamp")
		private String mTimeStamp;
		
		@SerializedName("year")
		private String mYear;
		/**
		 * @return the mClientNatIP
		 */
		public String getClientNatIp() {
			return mClientNatIP;
		}
		/**
		 * @return the mClientNatPort
		 */
		public String getClientNatPort() {
			return mClientNatPort;
		}
		/**
		 * @return the mMode
		 */
		public String getMode() {
			return mMode;
		}
		/**
		 * @return the mStreamID
		 */
		public String getStreamId() {
			return mStreamID;
		}
		/**
		 * @return the mTimeStamp
		 */
		public String getTimeStamp() {
			return mTimeStamp;
		}
		/**
		 * @return the mYear
		 */
		public String getYear() {
			return mYear;
		}
		/**
		 * @param clientNatIp the mClientNatIP to set
		 */
		public void setClientNatIp(String clientNatIp) {
			this.mClientNatIP = clientNatIp;
		}
		/**
		 * @param clientNatPort the mClientNatPort to set
		 */
		public void setClientNatPort(String clientNatPort) {
			this.mClientNatPort = clientNatPort;
		}
		/**
		 * @param mode the mMode to set
		 */
		public void setMode(String mode) {
			this.mMode = mode;
		}
		/**
		 * @param streamId the mStreamID to set
		 */
		public void setStreamId(String streamId) {
			this.mStreamID = streamId;
		}
		/**
		 * @param timeStamp the mTimeStamp to set
		 */
		public void setTimeStamp(String timeStamp) {
			this.mTimeStamp = timeStamp;
		}
		/**
		 * @param year the mYear to set
		 */
		public void setYear(String year) {
			this.mYear = year;
		}
		
	}

}
