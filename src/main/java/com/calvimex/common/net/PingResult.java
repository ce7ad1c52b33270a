/*
 * Waits for a finished ping process, then scrapes its standard output into immutable fields
 * describing the target, each echo reply and the summary statistics. Each output line is tried
 * against four regular expressions in turn: the header, a single reply, the packet counts and the
 * latency summary. The first one that matches fills its fields, and unmatched lines are ignored.
 * ICMPReply is built straight from a reply-line matcher, so it depends on that pattern's group
 * numbering.
 */
package com.calvimex.common.net;

import com.calvimex.common.logging.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PingResult {
	
	private static final String TAG = PingResult.class.getSimpleName();
	
	public static final int SUCCESS = 0; 
	
	public class ICMPReply {
		public final int size;
		public final String host;
		public final int sequence;
		public final int ttl;
		public final double timeInMilliseconds;
		
		public ICMPReply(Matcher matcher) {
			this.size = Integer.parseInt(matcher.group(1));
			this.host = matcher.group(2);
			this.sequence = Integer.parseInt(matcher.group(4));
			this.ttl = Integer.parseInt(matcher.group(5));
			this.timeInMilliseconds = Double.parseDouble(matcher.group(6));
		}

		@Override
		public String toString() {
			return size + " bytes from " + host + ": icmp_seq=" + sequence + " ttl=" + ttl + " time=" + timeInMilliseconds + " ms";
		}
	}
	
	private static final Pattern PING_HOST_PATTERN = Pattern.compile("^PING (.*) \\(((\\d*\\.){3}\\d*)\\):? (\\d*)(\\((\\d*)\\))?.*$");
	private static final Pattern ICMP_REPLY_PATTERN = Pattern.compile("^(\\d*) .* ((\\d{1,3}\\.){3}\\d{1,3}): icmp_seq=(\\d*) ttl=(\\d*) time=(\\d*.?\\d*) ms$");
	/**
	 * For "4 packets transmitted, 4 received, 0% packet loss" groups 1 and 2 give 4 and 4. The
	 * loss percentage in group 3 is not stored.
	 */
	private static final Pattern PING_STATS_PATTERN = Pattern.compile("^(\\d*) packets transmitted, (\\d*) .*received, (\\d*.?\\d*)% packet loss.*$");
	/**
	 * For "rtt min/avg/max/mdev = 0.1/0.2/0.3/0.05 ms" the groups give 0.1, 0.2, 0.3 and 0.05 in
	 * that order.
	 */
	private static final Pattern LATENCY_STATS_PATTERN = Pattern.compile("^.*min/avg/max/.*dev = (\\d*.\\d*)/(\\d*.\\d*)/(\\d*.\\d*)/(\\d*.\\d*) ms$");
	
	public final String resolvedHost;
	public final List<ICMPReply> replies;
	
	// Payload size reported in the "PING" header line
	public final int pingSize;
	public final int packetsSent;
	public final int packetsReceived;
	
	public final double minimumLatency;
	public final double averageLatency;
	public final double maxLatency;
	public final double latencyStandardDeviation;
	
	public final int result;
	
	/**
	 * Blocks until the process exits. Output is read only when the exit code is SUCCESS; otherwise
	 * fields keep their defaults: null host, empty replies, zero counts and -1 latencies.
	 * An interrupt while waiting stops the process and throws InterruptedIOException.
	 */
	public PingResult(Process pingProcess) throws IOException {
		Log.verbose(TAG, "Waiting for the process to complete...");
		try {
			// exitValue() below requires the process to have finished, so the wait must come
			// first.
			pingProcess.waitFor();
		} catch (InterruptedException e) {
			Log.debug(TAG, "Process was interrupted", e);
			// The interrupt flag is restored so callers can still see it, and the process is
			// destroyed so it does not keep running unobserved.
			Thread.currentThread().interrupt();
			pingProcess.destroy();
			throw new InterruptedIOException("Interrupted while waiting for ping");
		}
		
		String resolvedHost = null;
		List<ICMPReply> replies = new ArrayList<>();
		
		int pingSize = 0;
		int packetsSent = 0;
		int packetsReceived = 0;
		
		// -1 stands for "not reported" when no latency summary line is parsed.
		double minimumLatency = -1;
		double averageLatency = -1;
		double maxLatency = -1;
		double latencyStandardDeviation = -1;
		
		result = pingProcess.exitValue();
		
		// A non-zero exit code skips parsing, leaving every field at its default.
		if (result == SUCCESS) {
			InputStreamReader reader = new InputStreamReader(pingProcess.getInputStream());
			BufferedReader buffer = new BufferedReader(reader );
		
			String line = "";
			while ((line = buffer.readLine()) != null) {
				if (line.endsWith("Unknown host")) {
					continue;
				}

				Matcher matcher;
				
				// A second header line would overwrite resolvedHost and pingSize.
				if ((matcher = PING_HOST_PATTERN.matcher(line)).matches()) {
					resolvedHost = matcher.group(2);
					try {						
						pingSize = Integer.valueOf(matcher.group(4));
					} catch (NumberFormatException nfe) {
						Log.warning(TAG, "Failed to scrape ping size from line[%s]", line);
					}
				
				} else if ((matcher = ICMP_REPLY_PATTERN.matcher(line)).matches()) {
					replies.add(new ICMPReply(matcher));
					
				} else if ((matcher = PING_STATS_PATTERN.matcher(line)).matches()) {
					packetsSent = Integer.valueOf(matcher.group(1));
					packetsReceived = Integer.valueOf(matcher.group(2));
					
				} else if ((matcher = LATENCY_STATS_PATTERN.matcher(line)).matches()) {
					minimumLatency = Double.valueOf(matcher.group(1));
					averageLatency = Double.valueOf(matcher.group(2));
					maxLatency = Double.valueOf(matcher.group(3));
					latencyStandardDeviation = Double.valueOf(matcher.group(4));
				}
			}
		}
		
		this.resolvedHost = resolvedHost;
		// Callers get a read-only view of the list, in the order the lines were read.
		this.replies = Collections.unmodifiableList(replies);
		
		this.pingSize = pingSize;
		this.packetsSent = packetsSent;
		this.packetsReceived = packetsReceived;
		
		this.minimumLatency = minimumLatency;
		this.averageLatency = averageLatency;
		this.maxLatency = maxLatency;
		this.latencyStandardDeviation = latencyStandardDeviation;
	}
}
