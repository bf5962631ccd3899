package unnamed;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

/**
 * Client-side proxy: each method encodes its arguments in order with ValueCodec and passes them to
 * RpcInvoker under a fixed operation number.
 */
public final class RemoteStub {
    /**
     * Handle sent with every call; every method in this class uses the same value.
     */
    private int handle = -240018591;

    /**
     * Operation 0. Arguments are encoded in declaration order, so the receiving side must decode
     * id first, then the four strings.
     */
    public final void addMessage(long id, String first, String second, String third, String fourth)
            throws Exception {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(ValueCodec.encode(new Long(id)));
        stream.write(ValueCodec.encode(first));
        stream.write(ValueCodec.encode(second));
        stream.write(ValueCodec.encode(third));
        stream.write(ValueCodec.encode(fourth));
        // The result, if any, is discarded.
        RpcInvoker.invoke(this.handle, 0, stream.toByteArray());
    }

    /**
     * Operation 2; the payload holds a single string.
     */
    public final void selectFolder(String value) throws Exception {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(ValueCodec.encode(value));
        RpcInvoker.invoke(this.handle, 2, stream.toByteArray());
    }

    /**
     * Operation 3: id followed by one string.
     */
    public final void setFolderName(long id, String value)
            throws Exception {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(ValueCodec.encode(new Long(id)));
        stream.write(ValueCodec.encode(value));
        RpcInvoker.invoke(this.handle, 3, stream.toByteArray());
    }

    /**
     * Operation 4, same argument layout as setFolderName but a different operation number.
     */
    public final void markFolder(long id, String value) throws Exception {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(ValueCodec.encode(new Long(id)));
        stream.write(ValueCodec.encode(value));
        RpcInvoker.invoke(this.handle, 4, stream.toByteArray());
    }

    /**
     * Operation 8. The reply is cast to Vector, so a reply of any other type throws
     * ClassCastException here.
     */
    public final Vector listMessages(long id) throws Exception {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(ValueCodec.encode(new Long(id)));
        return (Vector) RpcInvoker.invoke(this.handle, 8, stream.toByteArray());
    }

    /**
     * Operation 9: two strings, then index and count as Integers, in that order.
     */
    public final byte[] fetchAttachment(String first, String second, int index,
            int count) throws Exception {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(ValueCodec.encode(first));
        stream.write(ValueCodec.encode(second));
        stream.write(ValueCodec.encode(new Integer(index)));
        stream.write(ValueCodec.encode(new Integer(count)));
        // A reply that is not a byte array fails the cast; a null reply is returned as null.
        return (byte[]) RpcInvoker.invoke(this.handle, 9, stream.toByteArray());
    }

    /**
     * Operation 10; a null reply comes back as a null string.
     */
    public final String getMessageField(long id, String value) throws Exception {
       ByteArrayOutputStream stream = new ByteArrayOutputStream();
       stream.write(ValueCodec.encode(new Long(id)));
       stream.write(ValueCodec.encode(value));
       return (String) RpcInvoker.invoke(this.handle, 10, stream.toByteArray());
   }
    /**
     * Operation 11: id, start, count. The reply is expected to be a Vector.
     */
    public final Vector listRange(long id, int start, int count)
            throws Exception {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(ValueCodec.encode(new Long(id)));
        stream.write(ValueCodec.encode(new Integer(start)));
        stream.write(ValueCodec.encode(new Integer(count)));
        return (Vector) RpcInvoker.invoke(this.handle, 11, stream.toByteArray());
    }

    /**
     * Operation 14: name is encoded before key.
     */
    public final String lookupValue(String name, String key) throws Exception {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(ValueCodec.encode(name));
        stream.write(ValueCodec.encode(key));
        return (String) RpcInvoker.invoke(this.handle, 14, stream.toByteArray());
    }

    /**
     * Operation 15: both longs are encoded as Long values, id first.
     */
    public final void updateTimestamp(long id, long timestamp)throws Exception {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(ValueCodec.encode(new Long(id)));
        stream.write(ValueCodec.encode(new Long(timestamp)));
        RpcInvoker.invoke(this.handle, 15, stream.toByteArray());
    }

    /**
     * Operation 16. Unboxing the Long reply throws NullPointerException if the reply is null.
     */
    public final long getCounter(String first, String second) throws Exception {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(ValueCodec.encode(first));
        stream.write(ValueCodec.encode(second));
        return (Long) RpcInvoker.invoke(this.handle, 16, stream.toByteArray());
    }

    /**
     * Operation 17, sent with an empty payload.
     */
    public final void resetStore() throws Exception {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        RpcInvoker.invoke(this.handle, 17, stream.toByteArray());
    }

    /**
     * Operation 18: five strings in order; the reply must be a long array.
     */
    public final long[] queryIds(String first, String second, String third, String fourth, String fifth)
            throws Exception {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(ValueCodec.encode(first));
        stream.write(ValueCodec.encode(second));
        stream.write(ValueCodec.encode(third));
        stream.write(ValueCodec.encode(fourth));
        stream.write(ValueCodec.encode(fifth));
        return (long[]) RpcInvoker.invoke(
                this.handle, 18, stream.toByteArray());
    }

    /**
     * Operation 19; the trailing int is encoded as an Integer after the three strings.
     */
    public final void insertRecord(long id, String first, String second, String third, int number)
    throws Exception{
     ByteArrayOutputStream stream = new ByteArrayOutputStream();
     stream.write(ValueCodec.encode(new Long(id)));
         stream.write(ValueCodec.encode(first));
         stream.write(ValueCodec.encode(second));
         stream.write(ValueCodec.encode(third));
         stream.write(ValueCodec.encode(new Integer(number)));
         RpcInvoker.invoke(this.handle, 19, stream.toByteArray());
     }

    /**
     * Operation 20: the same layout as replaceRecord minus the fourth string.
     */
    public final void updateRecord(long id, String first, String second, String third)
            throws Exception {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(ValueCodec.encode(new Long(id)));
        stream.write(ValueCodec.encode(first));
        stream.write(ValueCodec.encode(second));
        stream.write(ValueCodec.encode(third));
        RpcInvoker.invoke(this.handle, 20, stream.toByteArray());
    }

    /**
     * Operation 21: id and four strings.
     */
    public final void replaceRecord(long id, String first, String second, String third, String fourth)
            throws Exception {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(ValueCodec.encode(new Long(id)));
        stream.write(ValueCodec.encode(first));
        stream.write(ValueCodec.encode(second));
        stream.write(ValueCodec.encode(third));
        stream.write(ValueCodec.encode(fourth));
        RpcInvoker.invoke(this.handle, 21, stream.toByteArray());
    }

    /**
     * Operation 22: id, data, flag. The Integer reply is unboxed, so a null reply throws.
     */
    public final int writeBlock(long id, byte[] data, boolean flag)
            throws Exception {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(ValueCodec.encode(new Long(id)));
        stream.write(ValueCodec.encode(data));
        stream.write(ValueCodec.encode(new Boolean(flag)));
        return (Integer) RpcInvoker.invoke(this.handle, 22, stream.toByteArray());
    }

    /**
     * Operation 23; unlike the other calls, id here is encoded as an Integer, not a Long.
     */
    public final void putBlob(int id, byte[] data) throws Exception {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(ValueCodec.encode(new Integer(id)));
        stream.write(ValueCodec.encode(data));
        RpcInvoker.invoke(this.handle, 23, stream.toByteArray());
    }
}
