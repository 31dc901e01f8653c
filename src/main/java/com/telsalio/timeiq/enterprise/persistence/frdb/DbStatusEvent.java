package com.telsalio.timeiq.enterprise.persistence.frdb;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

/**
 *  Event object for status of the server
 */
class DbStatusEvent extends EventObject {
  static final long serialVersionUID = 2L;

  /** Database has been normally closed. */
  public final static byte DBS_CLOSED = 0;

  /** Database is open. */
  public final static byte DBS_OPEN = 1;

  /** Database has never been opened. */
  public final static byte DBS_NEVER_OPEN = 2;

  /** Database is suspended. */
  public final static byte DBS_SUSPENDED = 3;

  /** Error in database. */
  public final static byte DBS_ERROR = 4;

  /** Status change event kind. */
  public final static int STATUS_CHANGE = 0x00;

  /** Lost connection event kind. */
  public final static int LOST_CONNECTION = 0x01;

  //
  // Fields for dbstatus event object.
  //

  /** This event's reason. */
  int status = LOST_CONNECTION;

  /** Count of database channels covered by this event. */
  int channelCount;

  /** One ChannelState for each database channel. */
  ChannelState[] channels;

  /** One database status byte per reported channel. */
  byte[] channelStatuses;

  /**
   * Until read() runs, the event reports LOST_CONNECTION with channelCount 0, so toString prints
   * only the kind.
   */
  public DbStatusEvent(final Object source) {
    super(source);
  }

  /** Reads a dbstatus event from the given stream */
  public void read(final ProtocolReader rdr) throws IOException {
    // The wire layout is a channel count, then for each channel a ChannelState followed by one
    // database status byte. A negative count is refused before anything is read.
    status = STATUS_CHANGE;
    final int count = rdr.readInt();
    if (count < 0) {
      throw new IOException("Invalid channel count: " + count);
    }
    final List<ChannelState> chanList = new ArrayList<ChannelState>();
    final ByteArrayOutputStream statusBytes = new ByteArrayOutputStream();
    for (int i = 0; i < count; i++) {
      final ChannelState cs = new ChannelState();
      cs.readFrom(rdr);
      chanList.add(cs);
      statusBytes.write(rdr.readByte());
    }
    // channelCount is taken from the array actually built, so toString never indexes past channels
    // or channelStatuses.
    channels = chanList.toArray(new ChannelState[chanList.size()]);
    channelStatuses = statusBytes.toByteArray();
    channelCount = channels.length;
    rdr.finishStream();
  }

  private String statusName() {
    switch (status) {
      case STATUS_CHANGE:
        return "STATUS CHANGE";
      case LOST_CONNECTION:
        return "LOST CONNECTION";
      default:
        // Unknown kinds and status bytes are printed as numbers.
        return Integer.toString(status);
    }
  }

  private String dbStatusName(final byte status) {
    switch (status) {
      case DBS_CLOSED:
        return "CLOSED";
      case DBS_OPEN:
        return "OPEN";
      case DBS_NEVER_OPEN:
        return "NEVER_OPEN";
      case DBS_SUSPENDED:
        return "SUSPENDED";
      case DBS_ERROR:
        return "ERROR";
      default:
        return Integer.toString(status);
    }
  }

  @Override
  public String toString() {
    // 45: estimated length of one channel entry
    final StringBuffer sb = new StringBuffer(15 + (channelCount * 45));
    sb.append(statusName());
    String delim = ": ";
    for (int i = 0; i < channelCount; i++) {
      sb.append(delim).append("chan=").append(channels[i].getChannel());
      sb.append(" ").append("generation=").append(channels[i].getGeneration());
      sb.append(" ").append("status=").append(dbStatusName(channelStatuses[i]));
      delim = ", ";
    }
    return sb.toString();
  }
}
