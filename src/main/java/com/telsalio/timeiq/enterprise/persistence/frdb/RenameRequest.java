/*
 * Builds and sends request 49, which carries a context handle, a name, a label and two flags, and
 * creates its empty reply. Callers set all five parameters and then call send once. send refuses
 * to write anything while any parameter is still unset.
 */
package com.telsalio.timeiq.enterprise.persistence.frdb;

import com.telsalio.timeiq.InternalErrorUchkException;

import java.io.IOException;

class RenameRequest extends TypedRequest
         implements FrdbConstants {

    // Instance variables
    //-------------------------------------

    private ObjectHandle context = null;
    private String name = null;
    private String label = null;
    /**
     * -1 means unset. The flag setters store only 1 or 0, so -1 remains only when a setter was
     * never called.
     */
    private int firstFlag = -1;
    private int secondFlag = -1;

    // Accessing parameters
    //-------------------------------------

    short getCode() {
        return 49;
    }

    void setContext(ObjectHandle context) {

        // Only setContext checks that the request is unsent; the other setters do not.
        checkNotSent();
        this.context = context;
    }

    void setName(String name) {

        this.name = name;
    }

    void setLabel(String label) {

        this.label = label;
    }

    void setFirstFlag(boolean flag) {

        if (flag) {
            firstFlag = 1;
            return;
        }
        firstFlag = 0;
    }

    void setSecondFlag(boolean flag) {

        if (flag) {
            secondFlag = 1;
            return;
        }
        secondFlag = 0;
    }


    // Sending
    //-------------------------------------

    void send(ProtocolOutputStream out) throws IOException {

        checkNotSent();
        if (context != null && name != null && label != null && firstFlag != -1
            && secondFlag != -1)
        {
            // The code 49 goes first, followed by the parameters in this order.
            out.writeShort((short) 49);

            // Write parameters
            context.writeTo(out);
            out.writeString(name);
            out.writeString(label);
            out.writeInt(firstFlag);
            out.writeInt(secondFlag);
            // Marks the request sent, so a second send call fails at checkNotSent.
            sent = true;
        }

        else {
            throw new InternalErrorUchkException(this, "SendIncompleteRequest", null);
        }
    }


    // Receiving
    //-------------------------------------

    FrdbReply createResponse() {
        // The reply receives the sent flag as it stands when this is called.
        return new EmptyReplyType27(sent);
    }

}
