/*
 * Finds printers and exchanges data with them over UDP and TCP. Discovery sends a network-ID
 * request to one address (searchPrinter) or to each IPv4 interface's broadcast address
 * (searchPrinters, searchPrintersAsyn), parses each reply into a Printer and hands it to a
 * callback. ping reuses a unicast search and reports whether a reply came from the address asked
 * for. getStatus and getFWInfo send one UDP query and wait for an answer, getFWInfo writing into
 * MainActivity.currentPrinter, while sendCommand, sendJob and sendFWJob open a TCP connection and
 * write bytes. The static isAlive flag is shared by ping threads under the Network.class lock.
 */
package com.drataro.scanapp;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.List;

public class Network
{
    /**
     * UDP port for discovery requests in searchPrinter and for the firmware query in getFWInfo.
     */
    private final static int SEARCHPORT = 53550;
    /**
     * TCP port used by sendJob and sendFWJob.
     */
    private final static int DATAPORT = 9100;
    /**
     * Used over UDP by getStatus and over TCP by sendCommand.
     */
    private final static int EXCHANGEPORT = 49999;
    /**
     * Receive timeout in milliseconds for getStatus and getFWInfo, and the TCP read timeout set in
     * sendData.
     */
    private final static int TIMEOUTMS = 2000;

    /**
     * Set by ping's search callback when a reply comes from the pinged IP; ping resets and reads
     * it while holding the Network.class lock.
     */
    static Boolean isAlive = false;

    /**
     * ping calls this with true and the parsed Printer for each matching reply, or with false and
     * null when the address cannot be resolved, an argument is null, or no matching reply arrives.
     */
    public interface PingCallback
    {
        void isAlive(boolean result, Printer printer);
    }

    public interface SearchPrinterCallback
    {
        void onFindPrinter(Printer printer);
    }

    /**
     * Runs searchPrinters on a new thread and returns at once, so the callback fires on that
     * thread; with a null ID list or callback no thread starts and nothing is reported.
     */
    public static void searchPrintersAsyn(final String[] netIDs, final SearchPrinterCallback searchPrinterCallback)
    {
        if ((netIDs != null) && (searchPrinterCallback != null))
        {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    searchPrinters(netIDs, searchPrinterCallback);
                }
            }).start();
        }
    }

    /**
     * Resolves the address and runs a unicast searchPrinter on a new thread, under the
     * Network.class lock so concurrent pings do not overwrite each other's isAlive. searchPrinter
     * blocks until a receive times out, so the false result arrives about three seconds after the
     * last reply. A null callback does nothing; a null ID list or address reports false on the
     * caller's thread.
     */
    public static void ping(final String address, final String[] netIDs, final PingCallback pingCallback)
    {
        if (pingCallback != null)
        {
            if ((netIDs != null) && (address != null))
            {
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        InetAddress inetAddress;
                        try
                        {
                            inetAddress = InetAddress.getByName(address);
                        } catch (UnknownHostException e)
                        {
                            Log.d("ping", "getByAddress failed:address=" + address);
                            pingCallback.isAlive(false, null);
                            e.printStackTrace();
                            return;
                        }
                        if(inetAddress==null)
                        {
                            Log.d("ping", "inetAddress null");
                            pingCallback.isAlive(false, null);
                        }
                        else
                        {
                            synchronized (Network.class)
                            {
                                isAlive = false;
                                Log.d("ping", "begin search:isAlive=" + isAlive + "; address=" + address);
                                // Compared as text with the address parsed from each reply, so a
                                // hostname passed in still matches its resolved IP.
                                final String ip = inetAddress.getHostAddress();
                                searchPrinter(inetAddress, netIDs, new Network.SearchPrinterCallback()
                                {
                                    @Override
                                    public void onFindPrinter(Printer printer)
                                    {
                                        Log.d("ping", "on search begin:isAlive=" + isAlive + "; address=" + address);
                                        // Replies from other devices are ignored; several replies
                                        // from this IP would each call back with true.
                                        if (printer.IP.equals(ip) == true)
                                        {
                                            isAlive = true;
                                            pingCallback.isAlive(true, printer);
                                        }
                                        Log.d("ping", "on search end:isAlive=" + isAlive + "; address=" + address);
                                    }
                                });
                                Log.d("ping", "end search:isAlive=" + isAlive + "; address=" + address);
                                // Reached only after searchPrinter returns, which happens once its
                                // receive times out or fails.
                                if (isAlive == false)
                                {
                                    pingCallback.isAlive(false, null);
                                }
                            }
                        }
                    }
                }).start();
            }
            else
            {
                pingCallback.isAlive(false, null);
            }
        }
    }

    /**
     * Sends one request per network ID to the address, then reads replies until the socket times
     * out; that exception ends the endless loop, is caught, and finally closes the socket. Each
     * reply whose first four bytes match a requested ID and whose model field is not empty calls
     * the callback on the calling thread.
     */
    public static void searchPrinter(InetAddress address, final String[] networkIDs, final SearchPrinterCallback searchPrinterCallback)
    {
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();

            //Request: network ID followed by 0x10
            for(int index = 0; index < networkIDs.length; index++)
            {
                byte[] id = networkIDs[index].getBytes();
                byte end10[] = {(byte) 0x10};
                // Four extra bytes: 0x10 right after the ID and three zeros left from array
                // creation, so a 4-byte ID gives an 8-byte packet.
                byte data[] = new byte[id.length + 4];

                System.arraycopy(id, 0, data, 0, id.length);
                System.arraycopy(end10, 0, data, id.length, end10.length);

                DatagramPacket packet =
                        new DatagramPacket(data, data.length, address, SEARCHPORT);
                socket.send(packet);
                // Sleeps 50 ms between requests when several IDs are sent.
                Thread.sleep(50);
            }
            // The timeout applies to each receive, so searching ends 3 seconds after the last
            // reply, not 3 seconds after the request.
            socket.setSoTimeout(3000);//stop waiting for replies after 3 sec

            byte[] data = new byte[80];
            while(true){
                // Zeroed before each receive because byte2char stops at the first zero byte; bytes
                // left from a longer earlier reply would otherwise extend the strings.
                for (int j = 0; j<data.length; j++){
                    data[j] = 0;
                }
                final DatagramPacket packet = new DatagramPacket(data, data.length);
                socket.receive(packet);
                // Skips empty datagrams and loopback senders.
                if ((packet.getLength() != 0) && (packet.getAddress().isLoopbackAddress() == false))
                {
                    Printer printer = new Printer();
                    // Reads up to 4 bytes and stops at a zero byte, so an ID shorter than four
                    // characters matches without padding.
                    String networkID = String.valueOf(byte2char(data, 0, 4 ) ); //Get String from 4 bytes of recive data
                    Log.d("ping", "networkID = " + networkID + "---");
                    Boolean hasID = false;
                    for (int count = 0; count < networkIDs.length; count++)
                    {
                        if(networkIDs[count].equals(networkID) == true)
                        {
                            hasID = true;
                            break;
                        }
                    }
                    if(hasID == true)
                    {
                        // Bytes 16 to 79: byte2char clamps the count to the 64 bytes left in the
                        // 80-byte buffer.
                        String printerModel = String.valueOf(byte2char(data, 16, 64)); //Get String from 64 bytes of recive data
                        Log.d("ping", "model = " + printerModel + "---");
                        if((printerModel != null) && (printerModel.isEmpty() == false))
                        {
                            // Keeps the text before the first "(", trimmed: "ABC 100 (x)" becomes
                            // "ABC 100".
                            String[] modelList = printerModel.split("\\(");
                            printer.MODEL = modelList[0].trim();
                            String[] splitIP = packet.getAddress().toString().split("/");
                            splitIP = splitIP[1].split("%");
                            printer.IP = splitIP[0];
                            searchPrinterCallback.onFindPrinter(printer);
                        }
                    }
                }
            }
        }
        catch (SocketException exception)
        {
            exception.printStackTrace();
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        finally {
            if (socket != null && !socket.equals(null) && !socket.isClosed())
            {
                socket.close();
            }
        }
    }

    /**
     * Searches the broadcast address of each non-loopback, non-link-local IPv4 address in turn;
     * each searchPrinter call blocks until its timeout, so total time grows with the number of
     * such addresses. If listing interfaces fails, the error is only logged and the search ends.
     */
    public static void searchPrinters(String[] networkIDs, final SearchPrinterCallback searchPrinterCallback)
    {
        InetAddress inetAddress;
        Enumeration Nets;
        NetworkInterface ni;
        Enumeration Addresses;
        try
        {
            Nets = NetworkInterface.getNetworkInterfaces();
            while (Nets.hasMoreElements())
            {
                ni = (NetworkInterface) Nets.nextElement();
                Addresses = ni.getInetAddresses();
                while (Addresses.hasMoreElements())
                {
                    inetAddress = (InetAddress) Addresses.nextElement();
                    if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address) && !inetAddress.isLinkLocalAddress())
                    {
                        searchPrinter(getBroadcast(inetAddress), networkIDs, searchPrinterCallback);
                    }
                }
            }
        }
        catch (SocketException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first non-null broadcast address among the interface's addresses, or null when
     * none has one or the lookup throws.
     */
    private static InetAddress getBroadcast(InetAddress inetAddr)
    {
        NetworkInterface temp;
        InetAddress iAddr = null;
        try
        {
            temp = NetworkInterface.getByInetAddress(inetAddr);
            List<InterfaceAddress> addresses = temp.getInterfaceAddresses();

            for (InterfaceAddress address : addresses)
            {
                iAddr = address.getBroadcast();
                if (iAddr == null) continue;
                break;
            }

        } catch (SocketException e) {
            e.printStackTrace();
        }
        return iAddr;
    }

    /**
     * Copies bytes as chars from offset until count bytes or a zero byte, whichever comes first,
     * and returns exactly that many chars; each byte is cast on its own, so only ASCII maps one to
     * one. Example: a buffer of 80, offset 16 and count 64 gives at most 64 chars.
     */
    private static char[] byte2char(byte[] buffer, int offset, int count)
    {
        char[] result = new char[buffer.length];
        // prevent do NOT read more than buffer size's data
        if(count > (buffer.length - offset))
            count = (buffer.length - offset);

        int i = 0;
        for(; i < count; i++)
        {
            if(buffer[i+offset] != 0)
                result[i] = (char)buffer[i+offset];
            else break;
        }

        // Trims the working array to the i characters actually read.
        char [] output = new char[i];
        System.arraycopy(result, 0, output, 0, i);

        return output;
    }

    /**
     * Sends sendData as one UDP datagram to ip:port without waiting for an answer; true means only
     * that the send did not throw. An empty ip returns false before any socket is opened.
     */
    public static Boolean sendData2(String ip, int port, byte [] sendData)
    {
        Boolean result = true;
        if (ip.isEmpty() == true)
            return false;
        DatagramSocket socket = null;
        try
        {
            socket = new DatagramSocket();
            InetAddress address = InetAddress.getByName(ip);
            DatagramPacket packet = new DatagramPacket(sendData, sendData.length, address, port);
            socket.send(packet);
            socket.setSoTimeout(TIMEOUTMS);
        } catch (SocketException e) {
            result = false;
            e.printStackTrace();
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        } finally {
            if(socket != null && !socket.equals(null) && !socket.isClosed()) {
                socket.close();
            }
        }
        return result;
    }

    /**
     * Sends the bytes of cmdID to EXCHANGEPORT and blocks until a non-empty datagram from the same
     * address arrives in the caller's recvData, skipping other senders. Returns false for an empty
     * ip, a resolve or send error, or when a receive waits longer than TIMEOUTMS. A reply longer
     * than recvData is cut to its length.
     */
    public static Boolean getStatus(String ip, commandID cmdID, byte[] recvData)
    {
        Boolean result = true;
        if (ip.isEmpty() == true)
            return false;

        DatagramSocket socket = null;
        try
        {
            socket = new DatagramSocket();
            InetAddress address = InetAddress.getByName(ip);
            DatagramPacket packet = new DatagramPacket(cmdID.getByte(), cmdID.getByte().length, address, EXCHANGEPORT);
            socket.send(packet);
            socket.setSoTimeout(TIMEOUTMS);

            packet = new DatagramPacket(recvData, recvData.length);
            do {
                socket.receive(packet);
            }while((packet.getLength() <= 0) || (!packet.getAddress().equals(address)));

        } catch (SocketException e) {
            result = false;
            e.printStackTrace();
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        } finally {
            if(socket != null && !socket.equals(null) && !socket.isClosed()) {
                socket.close();
            }
        }
        return result;
    }

    /**
     * sendCommand and sendJob both wrap sendData over TCP and differ only in port: EXCHANGEPORT
     * for commands, DATAPORT for jobs.
     */
    public static Boolean sendCommand(String ip, byte [] sendData)
    {
        return sendData(ip, EXCHANGEPORT, sendData);
    }

    public static Boolean sendJob(String ip, byte [] sendData)
    {
        return sendData(ip, DATAPORT, sendData);
    }

    /**
     * Returns true at once; the transfer runs on its own thread and its outcome is only logged.
     */
    public static Boolean sendFWJob(String ip, byte[] sendData)
    {
        return sendFWData(ip, DATAPORT, sendData);
    }

    private static Boolean sendFWData(final String ip, final int port, final byte [] sendData)
    {
        Boolean result = true;
        new Thread()
        {
            @Override
            public void run()
            {
                Socket socket = null;
                try
                {
                    socket = new Socket(ip, port);
                    socket.setSoTimeout(5000);
                    OutputStream outStream = socket.getOutputStream();
                    // Writes 128-byte chunks with a flush after each, then the remainder: 300
                    // bytes go as 0–127, 128–255, then 44 bytes from offset 256.
                    for(int i = 0; i < sendData.length / 128; i++)
                    {
                        outStream.write(sendData, i * 128, 128);
                        outStream.flush();
                    }
                    if(sendData.length % 128 > 0)
                    {
                        outStream.write(sendData, (sendData.length / 128) * 128 , sendData.length % 128);
                        outStream.flush();
                    }
                    outStream.close();
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if(socket != null && !socket.equals(null) && !socket.isClosed())
                    {
                        try {
                            socket.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }.start();
        return result;
    }

    /**
     * Opens a TCP connection, writes the whole array and closes it; returns false if resolving,
     * connecting, writing or closing throws.
     */
    private static Boolean sendData(String ip, int port, byte [] sendData)
    {
        Boolean result = true;
        Socket socket = null;
        try
        {
            socket = new Socket(ip, port);
            socket.setSoTimeout(TIMEOUTMS);
            OutputStream outStream = socket.getOutputStream();
            outStream.write(sendData, 0, sendData.length);
        } catch (UnknownHostException e) {
            result = false;
            e.printStackTrace();
        } catch (IOException e) {
            result = false;
            e.printStackTrace();
        } finally {
            if(socket != null && !socket.equals(null) && !socket.isClosed())
            {
                try {
                    socket.close();
                } catch (IOException e) {
                    result = false;
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Sends the model name followed by 0x20 and three zero bytes to SEARCHPORT at ip, then reads
     * replies from that address until one carries FW:, VSTATUS: and MODEL:, storing each value in
     * MainActivity.currentPrinter as it is found. A reply with FW but no MODEL still updates
     * VERSION. Returns false when a receive times out before a complete reply, or on any other
     * error.
     */
    public static Boolean getFWInfo(String ip, String model, byte[] data)
    {
        Boolean result = true;
        if (ip.isEmpty() == true)
            return false;

        DatagramSocket socket = null;
        try
        {
            socket = new DatagramSocket();
            byte[] id = model.getBytes();
            byte end[] = {(byte) 0x20};
            // The model bytes are followed by 0x20, then three zero bytes.
            byte sendBuffer[] = new byte[id.length + 4];

            System.arraycopy(id, 0, sendBuffer, 0, id.length);
            System.arraycopy(end, 0, sendBuffer, id.length, end.length);

            InetAddress address = InetAddress.getByName(ip);
            DatagramPacket packet = new DatagramPacket(sendBuffer, sendBuffer.length, address, SEARCHPORT);
            socket.send(packet);
            socket.setSoTimeout(TIMEOUTMS);

            packet = new DatagramPacket(data, data.length);
            // Zeroed once, so byte2char stops at the end of the received text.
            for(int i = 0;i<data.length;i++)
            {
                data[i] = 0;
            }
            // keep receiving until a reply with FW, VSTATUS and MODEL arrives or the timeout hits
            while (true) {
                socket.receive(packet);
                if (packet.getLength() > 0 && (packet.getAddress().equals(address)==true))
                {
                    // Example: "FW:1.02;VSTATUS:0;MODEL:ABC" gives VERSION "1.02", VSTATUS "0" and
                    // MODEL "ABC"; MODEL takes everything after its tag up to the first zero byte.
                    String info = String.valueOf(byte2char(data, 0, data.length));
                    int FWIndex = info.indexOf("FW:");
                    String fw = info.substring(FWIndex + 3);
                    if(FWIndex >= 0)
                    {
                        fw = fw.substring(0, fw.indexOf(";"));
                        MainActivity.currentPrinter.VERSION = fw;
                        int VSTASTUSIndex = info.indexOf("VSTATUS:");
                        String vstatus = info.substring(VSTASTUSIndex + 8);
                        if(VSTASTUSIndex >= 0)
                        {
                            vstatus = vstatus.substring(0, vstatus.indexOf(";"));
                            MainActivity.currentPrinter.VSTATUS = vstatus;
                            int ModelIndex = info.indexOf("MODEL:");
                            if(ModelIndex >= 0)
                            {
                                MainActivity.currentPrinter.MODEL = info.substring(ModelIndex + 6);
                                break;
                            }
                        }
                    }
                }
            }

        } catch (SocketException e) {
            result = false;
            e.printStackTrace();
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        } finally {
            if(socket != null && !socket.equals(null) && !socket.isClosed()) {
                socket.close();
            }
        }
        return result;
    }
}
