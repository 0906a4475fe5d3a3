/*
 * Holds one exporter's connection settings as plain fields with getters and setters, and renders
 * them as aligned, line-separated text in toDisplayString. The shorter constructor leaves
 * connectCount, retryCount and retryInterval at 0, while the longer one sets them as well.
 */
package com.lorsaza.management.leg.ipdr;

public class IPDRExporterConfigObject {
	private String expIp = null;
	/**
	 * Both constructors overwrite start and exporterConnectionType from their arguments, so these
	 * defaults never survive construction.
	 */
	private boolean start = true;
	private String exporterConnectionType = "active";
	private int timeOut = 0;
	private int keepAlive = 0;
	private int exporterPort = 0;
	private int[] sessionId = null;
	private String exporterName = null;
	private int connectCount = 0;
	private int retryCount = 0;
	private int retryInterval = 0;
	/**
	 * Read from the system property when the object is built and used to end each line of
	 * toDisplayString.
	 */
	private String lineSeperator = System.getProperty("line.separator");

	
	/**
	 * @return the exporterName
	 */
	public String getExporterName() {
		return exporterName;
	}

	/**
	 * @param exporterName the exporterName to set
	 */
	public void setExporterName(String exporterName) {
		this.exporterName = exporterName;
	}

	/**
	 * The section name given first becomes exporterName.
	 */
	public IPDRExporterConfigObject(String sectionName,String expIp, boolean start,
			String exporterConnectionType, int timeOut, int keepAlive,
			int exporterPort, int[] sessionId) {
		super();
		this.exporterName = sectionName;
		this.expIp = expIp;
		this.start = start;
		this.exporterConnectionType = exporterConnectionType;
		this.timeOut = timeOut;
		this.keepAlive = keepAlive;
		this.exporterPort = exporterPort;
		this.sessionId = sessionId;
	}
	
	public IPDRExporterConfigObject(String sectionName,String expIp, boolean start,
			String exporterConnectionType, int timeOut, int keepAlive,
			int exporterPort, int[] sessionId, int connectCount,
			int retryCount,int retryInterval) {
		super();
		this.exporterName = sectionName;
		this.expIp = expIp;
		this.start = start;
		this.exporterConnectionType = exporterConnectionType;
		this.timeOut = timeOut;
		this.keepAlive = keepAlive;
		this.exporterPort = exporterPort;
		this.sessionId = sessionId;
		this.connectCount = connectCount;
		this.retryCount = retryCount;
		this.retryInterval = retryInterval;
	}
	
	public String getExpIp() {
		return expIp;
	}
	public void setExpIp(String expIp) {
		this.expIp = expIp;
	}
	public boolean isStart() {
		return start;
	}
	public void setStart(boolean start) {
		this.start = start;
	}
	public String getExporterConnectionType() {
		return exporterConnectionType;
	}
	public void setExporterConnectionType(String exporterConnectionType) {
		this.exporterConnectionType = exporterConnectionType;
	}
	public int getTimeOut() {
		return timeOut;
	}
	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}
	public int getKeepAlive() {
		return keepAlive;
	}
	public void setKeepAlive(int keepAlive) {
		this.keepAlive = keepAlive;
	}
	public int getExporterPort() {
		return exporterPort;
	}
	public void setExporterPort(int exporterPort) {
		this.exporterPort = exporterPort;
	}
	public int[] getSessionId() {
		return sessionId;
	}
	/**
	 * The array is stored by reference, so later changes to the caller's array show in this object
	 * and in toDisplayString.
	 */
	public void setSessionId(int[] sessionId) {
		this.sessionId = sessionId;
	}
	public int getConnectCount() {
		return connectCount;
	}
	public void setConnectCount(int connectCount) {
		this.connectCount = connectCount;
	}
	public int getRetryCount() {
		return retryCount;
	}
	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	public int getRetryInterval() {
		return retryInterval;
	}

	public void setRetryInterval(int retryInterval) {
		this.retryInterval = retryInterval;
	}


/**
 * Returns a string representation of exporter configuration.
 */
	public String toDisplayString() {
		// sessionId must be non-null here, since its length is read; values are joined with commas
		// and no trailing comma, so {1, 2, 3} becomes 1,2,3 and an empty array gives an empty
		// field.
		StringBuilder sessionIDbuilder = new StringBuilder();
		for(int i=0;i<sessionId.length;i++){
			sessionIDbuilder.append(sessionId[i]);
			if(i+1 <sessionId.length)
				sessionIDbuilder.append(",");
		}
		
		// Every line, the last included, ends with lineSeperator, so text a caller appends starts
		// on a new line.
		String displayString =
				"Exporter Name           : "+ exporterName  + lineSeperator +
				"Exporter Ip             : "+ expIp + lineSeperator +
				"Exporter Port           : "+ exporterPort + lineSeperator +
				"Exporter ConnectionType : "+ exporterConnectionType + lineSeperator +
				"Start                   : "+ start + lineSeperator +
				"Session Id              : "+ sessionIDbuilder.toString() + lineSeperator +
				"Keep Alive              : "+ keepAlive + lineSeperator +
				"Time Out                : "+ timeOut + lineSeperator +
				"Connect Count           : "+ connectCount + lineSeperator +
				"Retry Count             : "+ retryCount  + lineSeperator +
				"Retry interval          : "+ retryInterval + lineSeperator;
		return displayString;
	}

}
