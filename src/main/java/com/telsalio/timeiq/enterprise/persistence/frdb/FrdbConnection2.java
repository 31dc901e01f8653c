package com.telsalio.timeiq.enterprise.persistence.frdb;

import com.telsalio.timeiq.InternalErrorUchkException;
import com.telsalio.timeiq.TiqCheckedException;
import com.telsalio.timeiq.persistence.ConnectionAccessChkException;
import com.telsalio.timeiq.persistence.ConnectionAvailabilityChkException;
import com.telsalio.timeiq.persistence.ConnectionFailedChkException;
import com.telsalio.timeiq.persistence.ConnectionLimitChkException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * Internal class for DbLink FRDB.
 * This object holds information about a connection to the server.
 */

class FrdbConnection2 implements FrdbConstants
{
    private String      portName;
    private String      hostName;
    private int         port = -1;
    private InetAddress address;
    private String      user;
    private String      label;
    private String      versionText;
    private int         timeout;
    private int         version = 6;
    private byte        mode = 127;
    private byte        extraFlags = 0;
    private boolean     notifyEnabled = true;
    private boolean     compressed = true;
    private boolean     disabled = true;
    private boolean     secure = false;
    private boolean     extended = false;

    private Socket               socket;
    private InputStream          input;
    private FrdbInputStream      reader;
    private OutputStream         output;
    private FrdbBlockOutputStream writer;

    FrdbConnection2(
        String portName,
        String hostName,
        String user,
        int    timeout,
        String label,
        int    version
    ) throws ConnectionFailedChkException
    {
      this.portName = portName;
      this.hostName = hostName;
      this.user     = user;
      this.label    = label;
      versionText = String.valueOf(version / 100 + 1);
      this.timeout = timeout * 1000;    // In seconds from now, in milliseconds later

      try
      { address = InetAddress.getByName(hostName);
      } catch (UnknownHostException e)
      { throw new ConnectionAvailabilityChkException(this, "Host", new Object[] {hostName});
      }

      if (!portName.startsWith("#"))
      { throw new ConnectionAvailabilityChkException(this, "PortName", new Object[] {portName});
      }

      try
      { port = Integer.parseInt(portName.substring(1));
      } catch (NumberFormatException e)
      { throw new ConnectionAvailabilityChkException(this, "PortName", new Object[] {portName});
      }

      try
      { socket = new Socket(address, port);
      } catch (IOException e)
      { throw new ConnectionAvailabilityChkException(this, "Service", new Object[] {portName, hostName, e.toString()});
      }

      try
      { socket.setTcpNoDelay(true);
        socket.setSoLinger(false /* enable */,0 /* linger */);
        input  = socket.getInputStream();
        output = socket.getOutputStream();
      } catch (IOException e)
      { if (input  != null)                    // Free resources before throwing.
        { try
          { input.close();
          } catch (IOException ignore) {}
        }
        if (output != null)
        { try
          { output.close();
          } catch (IOException ignore) {}
        }
        try
        { socket.close();
        } catch (IOException ignore) {}

        throw new ConnectionAvailabilityChkException(this, "IOError", new Object[] {e.toString()});
      }

      if (FrdbHelper.legacyDates)
        TiqCheckedException.toggled = !TiqCheckedException.toggled;
    }

    static FrdbConnection2 open
    (   String portName,
        String hostName,
        String version2,
        String passwd2,
        int timeout,
        String label2,
        int version3
    ) throws ConnectionFailedChkException, IOException
    {
      int i;
      FrdbConnection2 conn = null;

      try
      { for (i = 6; i >= 5; --i)
        { conn = new FrdbConnection2(portName, hostName, version2, timeout, label2, version3);
          conn.applyTimeout(true);
          if (conn.negotiate(i, passwd2))
            break;
          conn.socket.close();
        }
      } catch (IOException e)
      { conn.socket.close();         // Free resources before we throw the same exception
        throw e;                     //  back up the line.
      } catch (ConnectionFailedChkException e)
      { if (conn != null)
        { try
          { conn.socket.close();
          } catch (IOException ignore) {}
        }
        throw e;
      }

      if (i < 5)
      { throw new ConnectionAvailabilityChkException("createSocket", "Protocol", new Object[] {portName, hostName});
      }

      conn.applyTimeout(false);
      conn.version = i;
      conn.reader  = new FrdbInputStream(conn.input, i);
      conn.writer  = new FrdbBlockOutputStream(conn.output, i);
      return conn;
    }

    private boolean negotiate(int version, String passwd) throws ConnectionFailedChkException, IOException
    { FrdbMessage msg = new FrdbMessage();
      msg.setSeparator(',');   // Begin with a pair of count bytes that will be filled in later.
      msg.appendField("U=", user);
      if (passwd.length() > 0)
        msg.appendField("P=", passwd);
      msg.appendField("S=FRDB", version);
      msg.appendChar('\0');
      msg.setSeparator('\u0001');

      String hostname = "<unknown>";
      try {
          hostname = System.getProperty("user.name");
      }
      catch(SecurityException e) {
      }
      msg.appendField("N=", hostname);    // Username on client's node.

      msg.appendField("H=", "<unknown>");

      msg.appendField("R=", "TimeIQ");
      msg.appendField("I=", "60001");
      msg.appendField("G=", "60001");
      msg.appendField("J=", "99999");
      msg.appendField("V=", versionText);
      msg.appendField("O=", "64");
      msg.appendField("T=", timeout / 1000);
      msg.appendField("C=", 0);   // No minimum version
      msg.appendChar('\0');
      output.write(msg.toBytes());

      byte[] buf = new byte[255];
                  readAtLeast(buf, 0, 2);
      switch (buf[1])	// Status byte of the reply.
      {   case 0:
               // Two length bytes, then the requested version and options.
               output.write(new byte[] {0,4, 0,(byte)version, 1,0});
               byte[] stat = new byte[8];
               int nbytes = readAtLeast(stat, 0, 2);
               int n = ((stat[0] & 0xFF) << 8) + stat[1] & 0xFF;
               nbytes = readAtLeast(stat, nbytes, Math.min(n + 2, stat.length));
               if (n + 2 != nbytes)
                 throw new InternalErrorUchkException(this, "FrdbProtocol", new Object[] {"establishProtocol"});

               if (stat[2] != version)	// Server did not accept the version we asked for
                 return false;

               if (version >= 5)
               { mode = stat[3];
                 if (n > 2)
                 { notifyEnabled = stat[4] != 0;
                   compressed    = stat[5] != 0;
                   disabled      = stat[6] == 0;
                   if (n > 5)
                     extended    = stat[7] != 0;
                 }
               }
               return true;

          case 1:
            return false;

          case 2:
          case 15:
          case 16:
          case 17:
            if (user.equals(""))
              throw new ConnectionAccessChkException(this, "BadUser", new Object[] {hostname, portName, hostName});
            throw new ConnectionAccessChkException(this, "BadUser", new Object[] {user, portName, hostName});

          case 27:
            throw new ConnectionAccessChkException(this, "Password", null);

          case 12:
            throw new ConnectionAccessChkException(this, "UserNameNotAllowed", null);

          case 13:
          case 29:
            throw new ConnectionAccessChkException(this, "UserAndPassword", null);

          case 14:
            break;

          case 37:
            throw new ConnectionAccessChkException(this, "FACSUnavailable", null);

          case 8:
            throw new ConnectionAvailabilityChkException(this, "BadFork", null);

          case 10:
            throw new ConnectionAvailabilityChkException(this, "Disabled", new Object[] {portName, hostName});

          case 36:
            throw new ConnectionAvailabilityChkException(this, "Unavailable", new Object[] {portName, hostName});

          case 3:
            throw new ConnectionLimitChkException(this, "HardLimit", new Object[] {portName, hostName});

          case 23: throw new ConnectionLimitChkException(this, "SoftLimit",          new Object[] {portName, hostName});
          case 24: throw new ConnectionLimitChkException(this, "FileTableFull",      new Object[] {portName, hostName});
          case 25: throw new ConnectionLimitChkException(this, "TooManyOpenFiles",   new Object[] {portName, hostName});
          case 26: throw new ConnectionLimitChkException(this, "NoReservedDescriptor", new Object[] {portName, hostName});
          case 38: throw new ConnectionLimitChkException(this, "UserLimit", new Object[] {portName, hostName});
          default:
            throw new ConnectionAvailabilityChkException(this, "UnexpectedStatus", new Object[] {String.valueOf(buf[1])});
      }
      throw new ConnectionAccessChkException(this, "NameForFACS", null);
    }

    private int readAtLeast(byte[] b, int got, int min) throws IOException
    { while (got < min)
      { int r = input.read(b, got, b.length - got);
        if (r < 0)
          break;
        got += r;
      }
      return got;
    }

    int                  getVersion()      { return version;      }
    boolean              isEnabled()       { return !disabled;    }
    boolean              isExtendedMode()  { return mode == 1 || mode == 3; }
    FrdbBlockOutputStream getWriter()      { return writer;       }
    FrdbInputStream       getReader()      { return reader;       }
    void                 configure(short behavior)
    { writer.setSequenceNumber(behavior);
      reader.setStreamId(behavior);
    }
    void                 applyTimeout(boolean timeout) throws SocketException
    { if (timeout)
      { socket.setSoTimeout(this.timeout);
        return;
      }
      socket.setSoTimeout(0);
    }
    void                 close()
            throws IOException
    {
      reader.close();
      writer.close();
      socket.close ();	// This implicitly closes both streams
    }

    int getTimeout()
    { return timeout;
    }
}
