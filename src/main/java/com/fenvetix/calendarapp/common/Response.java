/*
 * Top-level wrapper holding one Payload, serialized as a long version marker followed by the
 * payload object.
 */
package com.fenvetix.calendarapp.common;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;

public class Response implements Serializable, Externalizable {

    private static final long serialVersionUID = 2;

    private Payload payload;

    public void setPayload(Payload payload) {
        this.payload = payload;
    }

    public Payload getPayload() {
        return payload;
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeLong(serialVersionUID);
        out.writeObject(payload);
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // The marker is read only to keep the stream aligned; its value is not checked.
        in.readLong();
        payload = (Payload) in.readObject();
    }

}
