package com.zennora.open.sec;

import android.os.Debug;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public final class DebugDetector {
    private static String tracerPidKey = "TracerPid";
    /**
     * One row of /proc/net/tcp. All three columns are hexadecimal text, and a malformed value
     * throws NumberFormatException to the caller.
     */
    public static final class TcpEntry {
        public int index;
        public long localAddress;
        public int localPort;

        public TcpEntry(String index, String localAddress, String localPort) {
            this.index = Integer.parseInt(index, 16);
            this.localAddress = Long.parseLong(localAddress, 16);
            this.localPort = Integer.parseInt(localPort, 16);
        }
    }

    public static boolean isDebuggerAttached() {
        return Debug.isDebuggerConnected();
    }

    /**
     * Scans /proc/self/status for a TracerPid line whose value is above zero. "TracerPid:\t4321"
     * gives true, while "TracerPid:\t0" keeps scanning. An unreadable file or an unparsable value
     * yields false.
     */
    public static boolean hasTracerPid() throws IOException {
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/self/status")), 1000);
            String readLine;
            // A line is only parsed once it is longer than the key, so text after the colon
            // exists. The +1 skips that colon before decoding.
            do {
                readLine = bufferedReader.readLine();
                if (readLine == null) {
                    return false;
                }
            } while (readLine.length() <= tracerPidKey.length() || !readLine.substring(0, tracerPidKey.length()).equalsIgnoreCase(tracerPidKey) || Integer.decode(readLine.substring(tracerPidKey.length() + 1).trim()).intValue() <= 0);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (bufferedReader != null) {
                bufferedReader.close();
            }
        }
    }

    /**
     * Any exception while reading or parsing returns the flag as it stood, which stays false until
     * the final loop.
     */
    public static boolean hasLocalDebugConnection() throws IOException {
        BufferedReader bufferedReader = null;
        boolean found = false;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/net/tcp")), 1000);
            bufferedReader.readLine();
            ArrayList<TcpEntry> arrayList = new ArrayList();
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                // Leading spaces make split[0] empty, so slot, local address and port sit at 1 to
                // 3. "0100007F:1F90" gives address 16777343 and port 8080.
                String[] split = readLine.split("\\W+");
                arrayList.add(new TcpEntry(split[1], split[2], split[3]));
            }
            // Closing again in finally has no effect on an already closed reader.
            bufferedReader.close();
            // Takes the port of the first socket bound to the any-address and looks for the same port on a specific address
            int port = -1;
            for (TcpEntry entry : arrayList) {
                if (entry.localAddress == 0) {
                    port = entry.localPort;
                    break;
                }
            }
            if (port != -1) {
                for (TcpEntry other : arrayList) {
                    if (other.localAddress != 0 && other.localPort == port) {
                        found = true;
                    }
                }
            }
            return found;
        } catch (Exception e) {
            return found;
        } finally {
            if (bufferedReader != null) {
                bufferedReader.close();
            }
        }
    }
}
