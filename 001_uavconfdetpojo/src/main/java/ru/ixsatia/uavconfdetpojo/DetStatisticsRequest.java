/*
 * Carries a statistics request made of a list of request/response message-type pairs, an optional
 * ScanConfigurer and a log length; the shorter constructors set the configurer to null and the
 * length to -1. ScanConfigurer holds scan and data counts plus two jq validator scripts. Its two
 * public filter methods each pick one script and pass it to a shared private method, which runs
 * the script on a list of FreqScanResult and turns the output into a boolean.
 * DetStatisticsRequest, ScanConfigurer and ExchangeTuple override equals and hashCode over their
 * fields.
 */
package ru.ixsatia.uavconfdetpojo;

import com.google.gson.Gson;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

import ru.ixsatia.uavconfdetpojo.msg.MsgType;

public class DetStatisticsRequest {

	private List<ExchangeTuple> reqStats;
	private ScanConfigurer scanConfigurer;
	/**
	 * The shorter constructors set this to -1, and it is left out of equals, hashCode and
	 * toString.
	 */
	private int logLength;

	public DetStatisticsRequest(List<ExchangeTuple> reqStats) {
		this(reqStats, null, -1);
	}
	
	public DetStatisticsRequest(List<ExchangeTuple> reqStats, ScanConfigurer scanConfigurer) {
		this(reqStats, scanConfigurer, -1);
	}

	public DetStatisticsRequest(List<ExchangeTuple> reqStats, ScanConfigurer scanConfigurer, int logLength) {
		this.reqStats = reqStats;
		this.scanConfigurer = scanConfigurer;
		this.logLength = logLength;
	}

	public List<ExchangeTuple> getReqStats() {
		return reqStats;
	}

	public void setReqStats(List<ExchangeTuple> reqStats) {
		this.reqStats = reqStats;
	}

	public ScanConfigurer getScanConfigurer() {
		return scanConfigurer;
	}
	
	public void setLogLength(int logLength) {
		this.logLength = logLength;
	}
	
	public int getLogLength() {
		return logLength;
	}

	public void setScanConfigurer(ScanConfigurer scanConfigurer) {
		this.scanConfigurer = scanConfigurer;
	}
	
	@Override
	public boolean equals(Object object)
	{
		// Two requests that differ only in logLength are equal, which matches hashCode because it
		// also skips that field; Objects.equals lets null lists or configurers compare without
		// throwing.
		if (object instanceof DetStatisticsRequest that)
		{
			return Objects.equals(this.reqStats, that.reqStats) && 
					Objects.equals(this.scanConfigurer, that.scanConfigurer);
		}
		else
		{
			return false;
		}
	}
	
	@Override
	public int hashCode() {
		return Objects.hash(reqStats, scanConfigurer);
	}
	
	@Override
	public String toString() {
		return "DetStatisticsRequest{reqStats=" + reqStats + ", scanConfigurer=" + scanConfigurer + "}"; 
	}

	public static class ScanConfigurer {
		private int scanCount;
		private int aiDataCount;
		private int sdrDataCount;
		private String aiDataValidator;
		private String sdrDataValidator;

		/**
		 * Both validator scripts become empty strings rather than null, and the filter methods
		 * still pass them to the jq factory unchanged.
		 */
		public ScanConfigurer(int scanCount, int aiDataCount, int sdrDataCount) {
			this(scanCount, aiDataCount, sdrDataCount, "", "");
		}

		public ScanConfigurer(int scanCount, int aiDataCount, int sdrDataCount, String aiDataValidator, String sdrDataValidator) {
			this.scanCount = scanCount;
			this.aiDataCount = aiDataCount;
			this.sdrDataCount = sdrDataCount;
			this.aiDataValidator = aiDataValidator;
			this.sdrDataValidator = sdrDataValidator;
		}
		
		public int getScanCount() {
			return scanCount;
		}
		
		public void setScanCount(int scanCount) {
			this.scanCount = scanCount;
		}
		
		public int getAiDataCount() {
			return aiDataCount;
		}
		
		public void setAiDataCount(int aiDataCount) {
			this.aiDataCount = aiDataCount;
		}
		
		public int getSdrDataCount() {
			return sdrDataCount;
		}
		
		public void setSdrDataCount(int sdrDataCount) {
			this.sdrDataCount = sdrDataCount;
		}
		
		public String getAiDataValidator() {
			return aiDataValidator;
		}
		
		public void setAiDataValidator(String aiDataValidator) {
			this.aiDataValidator = aiDataValidator;
		}
		
		public String getSdrDataValidator() {
			return sdrDataValidator;
		}
		
		public void setSdrDataValidator(String sdrDataValidator) {
			this.sdrDataValidator = sdrDataValidator;
		}

		/**
		 * Builds a processor from jqScript with the factory, runs it on the Gson JSON of
		 * scanResults and reads the output as a boolean. A null list or factory throws
		 * NullPointerException at once, but jqScript is not checked here. Output that
		 * tryParseBoolean rejects, such as "yes" or an empty string, becomes an Exception whose
		 * message names the script.
		 */
		private boolean filterScanResults(List<FreqScanResult> scanResults, String jqScript, JqProcessorFactory jqFactory) throws Exception {
			Objects.requireNonNull(scanResults, "scanResult must not be null");
			Objects.requireNonNull(jqFactory, "jqFsrFilter must not be null");
			JqProcessor delegate = jqFactory.apply(jqScript);
	        String result = delegate.apply(new Gson().toJson(scanResults));
	        return tryParseBoolean(result)
	        		.orElseThrow(() ->  new Exception("scanResults filtering failed. JQ-script: " + jqScript));
		}

		public boolean filterScanResultsForAiData(List<FreqScanResult> scanResults, JqProcessorFactory jqFactory) throws Exception {
			return filterScanResults(scanResults, aiDataValidator, jqFactory);
		}

		public boolean filterScanResultsForSdr(List<FreqScanResult> scanResults, JqProcessorFactory jqFactory) throws Exception {
			return filterScanResults(scanResults, sdrDataValidator, jqFactory);
		}

		/**
		 * Trims the input, then accepts true or false in any case and the exact digits 0 and 1.
		 * Null or empty input gives empty, and so does anything else. For example, " TRUE " gives
		 * true, while "01", "2" or a quoted "true" gives empty.
		 */
		protected static Optional<Boolean> tryParseBoolean(String str) {

			if (str == null || str.isEmpty()) {
				return Optional.empty();
			}

			String booleanStr = str.trim();

			if ("true".equalsIgnoreCase(booleanStr)) {
				return Optional.of(true);
			} else if ("false".equalsIgnoreCase(booleanStr)) {
				return Optional.of(false);
			} else if (booleanStr.equals("0")) {
				return Optional.of(false);
			} else if (booleanStr.equals("1")) {
				return Optional.of(true);
			}
			return Optional.empty();
		}

		@Override
		public boolean equals(Object object)
		{
			if (object instanceof ScanConfigurer that)
			{
				// All five fields are compared here, the same five that hashCode combines below.
				return this.scanCount == that.scanCount &&
						this.aiDataCount == that.aiDataCount &&
						this.sdrDataCount == that.sdrDataCount &&
						Objects.equals(this.aiDataValidator, that.aiDataValidator) &&
						Objects.equals(this.sdrDataValidator, that.sdrDataValidator);
			}
			else
			{
				return false;
			}
		}
		
		@Override
		public int hashCode() {
			return Objects.hash(scanCount, aiDataCount, sdrDataCount, aiDataValidator, sdrDataValidator);
		}
	}
	
	/**
	 * Pairs the message type of a request with a response message type.
	 */
	public static class ExchangeTuple {
		private MsgType reqTypeMsg;
		private MsgType respTypeMsg;
		
		public ExchangeTuple(MsgType reqTypeMsg, MsgType respTypeMsg) {
			this.reqTypeMsg = reqTypeMsg;
			this.respTypeMsg = respTypeMsg;
		}
		
		public MsgType getReqTypeMsg() {
			return reqTypeMsg;
		}
		public void setReqTypeMsg(MsgType reqTypeMsg) {
			this.reqTypeMsg = reqTypeMsg;
		}
		public MsgType getRespTypeMsg() {
			return respTypeMsg;
		}
		public void setRespTypeMsg(MsgType respTypeMsg) {
			this.respTypeMsg = respTypeMsg;
		}

		@Override
		public boolean equals(Object object)
		{
			if (object instanceof ExchangeTuple that)
			{
				return this.reqTypeMsg == that.reqTypeMsg &&
						this.respTypeMsg == that.respTypeMsg;
			}
			else
			{
				return false;
			}
		}
		
		@Override
		public int hashCode() {
			return Objects.hash(reqTypeMsg, respTypeMsg);
		}

		@Override
		public String toString() {
			return "[reqTypeMsg=" + reqTypeMsg + ", respTypeMsg=" + respTypeMsg + "]";
		}
	}

	/**
	 * Maps input text to output text; filterScanResults feeds it JSON and parses the result as a
	 * boolean.
	 */
	public interface JqProcessor extends Function<String, String> {
	}

	/**
	 * Builds a JqProcessor from script text, and filterScanResults calls it once for each
	 * filtering.
	 */
	public interface JqProcessorFactory extends Function<String, JqProcessor> {
	}
}
