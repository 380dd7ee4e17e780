/*
 * Base class of the message types. It holds the type tag plus an optional device id and counter n,
 * and converts messages to and from pretty-printed JSON through one shared static Gson instance.
 * parseMsg reads the JSON first as a plain Msg to learn the type, then again as the class that
 * MsgType maps to. The with methods set a field and return the same object so calls can be
 * chained.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import ru.ixsatia.uavconfdetpojo.cplus.UavOptional;

public class Msg {
    /**
     * Set only by the constructor. parseMsg needs it, since a null type makes parsing throw.
     */
    MsgType type;

    @UavOptional
    Integer deviceId = null;
    @UavOptional
    Integer n = null;
    static Gson gson;

    static {
        // One static pretty-printing instance is shared by toJson and parseMsg across all message
        // classes.
        gson = new GsonBuilder().setPrettyPrinting().create();
    }
    public Msg(MsgType type) {
        this.type = type;
    }

    public MsgType getType() {
        return this.type;
    }

    public Integer getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

    public Msg withId(int deviceId) {
        this.setDeviceId(deviceId);
        return this;
    }

    public Integer getN() {
        return this.n;
    }

    public void setN(Integer n) {
        this.n = n;
    }

    /**
     * Returns this object cast to T, so a chained call needs no cast at the call site. T is
     * inferred from the Class argument, and a T that does not match the real class fails only when
     * the caller uses the result.
     */
    public <T extends Msg> T withId(int deviceId, Class<T> clazz) {
        this.setDeviceId(deviceId);
        return (T)this;
    }
    public <T extends Msg> T withN(int n, Class<T> clazz) {
        this.setN(n);
        return (T)this;
    }

    public static Msg parseMsg(String jsonMsg) {
        // First pass reads the type, second pass builds the concrete message class
        Msg baseMsg = gson.fromJson(jsonMsg, Msg.class);
        // Gson returns null for empty input. A missing type field, or a value Gson cannot map to a
        // MsgType constant, leaves type null, and both cases end in JsonParseException.
        if (baseMsg == null || baseMsg.getType() == null) {
            throw new JsonParseException("unknown message type: " + jsonMsg);
        }
        // Parses the whole string again into the subclass, so that fields such as diaps or recNum
        // are filled, which the base Msg pass dropped.
        return gson.fromJson(jsonMsg, baseMsg.getType().getClazz());
    }

    public String toJson() {
        return gson.toJson(this);
    }

    @Override
    public String toString() {
        // toString gives the full pretty-printed JSON, so a printed or logged message shows every
        // field, including b64 payloads.
        return toJson();
    }
}
