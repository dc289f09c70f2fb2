/*
 * Hands out reusable byte, char and int arrays from per-kind pools and takes them back after use.
 * Byte and char pools are arrays of lists indexed by the caller's ix slot, while ints share one
 * list; allocation pops the most recently released array of that pool and falls back to a new
 * array when the pool is empty or the popped array is too short. ENABLED, read once when the class
 * loads, stops release from storing arrays, so allocation then always creates new ones.
 */
package org.apache.james.mime4j.util;

import java.util.ArrayList;
import java.util.Optional;

/**
 * Class that defines simple API for recycling of
 * temporary data buffers. A released buffer is handed out again
 * by a later allocation when it is large enough; otherwise a new one is created.
 *<p>
 * The class is not synchronized. Released buffers are kept in simple lists
 * and reused in last-in, first-out order.
 */
public class BufferRecycler
{
    /**
     * Defaults to true when the property is absent; any value other than "true", ignoring case,
     * disables recycling.
     */
    static final boolean ENABLED = Optional.ofNullable(System.getProperty("james.mime4j.buffer.recycling.enabled"))
            .map(Boolean::parseBoolean)
            .orElse(true);

    final protected ArrayList<byte[]>[] _byteBuffers;
    final protected ArrayList<char[]>[] _charBuffers;
    final protected ArrayList<int[]> _intBuffers;

    public BufferRecycler()
    {
        // Four byte slots and four char slots, so ix must be 0 to 3 with this constructor.
        this( 4, 4);
    }

    protected BufferRecycler(int bbCount, int cbCount)
    {
        // Java forbids creating generic arrays, so raw ArrayList arrays are built and each slot is
        // filled with its own empty list.
        _byteBuffers = new ArrayList[bbCount];
        for (int i=0;i<bbCount;i++)
            _byteBuffers[i] = new ArrayList<byte[]>();

        _charBuffers = new ArrayList[cbCount];
        for (int i=0;i<cbCount;i++)
            _charBuffers[i] = new ArrayList<char[]>();
        _intBuffers = new ArrayList<int[]>();
    }

    /*
    //////////////////////////////////////////////////////////
    // Buffer allocation, public
    //////////////////////////////////////////////////////////
     */

    public final byte[] allocByteBuffer(int ix)
    {
        return allocByteBuffer(ix, 0);
    }


    public final int[] allocintBuffer(int minSize)
    {
        // Requests are raised to at least 256 ints, e.g. minSize 10 yields a 256-element array.
        if (minSize < 256) {
            minSize = 256;
        }
        int[] buffer = null;
        ArrayList<int[]> buffers = _intBuffers;
        if (buffers.size() > 0) {
            buffer = buffers.remove(buffers.size()-1);
        }
        // A popped array that is too short is dropped rather than put back into the pool.
        if(buffer == null || buffer.length < minSize) {
            buffer = new int[minSize];
        }

        return buffer;
    }

    public byte[] allocByteBuffer(int ix, int minSize)
    {
        // Floor of 4000 elements. Example: the slot holds a 4000-byte array and 5000 is requested,
        // so that array is popped, found too short, discarded, and a new 5000-byte array is
        // returned.
        if (minSize < 4000) {
            minSize = 4000;
        }
        byte[] buffer = null;
        ArrayList<byte[]> buffers = _byteBuffers[ix];
        if (buffers.size() > 0) {
            buffer = buffers.remove(buffers.size()-1);
        }
        if(buffer == null || buffer.length < minSize) {
            buffer = balloc(minSize);
        }

        return buffer;
    }

    /**
     * An ix outside the slot count given to the constructor throws ArrayIndexOutOfBoundsException;
     * a null buffer is ignored.
     */
    public void releaseByteBuffer(int ix, byte[] buffer)
    {
        if (buffer == null) {
            return;
        }
        if (ENABLED) {
            _byteBuffers[ix].add(buffer);
        }
    }

    public void releaseIntBuffer(int[] buffer)
    {
        if (buffer == null) {
            return;
        }
        if (ENABLED) {
            _intBuffers.add(buffer);
        }
    }

    public final char[] allocCharBuffer(int ix) {
        return allocCharBuffer(ix, 0);
    }

    public char[] allocCharBuffer(int ix, int minSize)
    {
        if (minSize < 4000) {
            minSize = 4000;
        }
        char[] buffer = null;
        ArrayList<char[]> buffers = _charBuffers[ix];
        if (buffers.size() > 0) {
            buffer = buffers.remove(buffers.size()-1);
        }
        if(buffer == null || buffer.length < minSize) {
            buffer = calloc(minSize);
        }

        return buffer;
    }

    public void releaseCharBuffer(int ix, char[] buffer) {
        if (ENABLED) {
            _charBuffers[ix].add(buffer);
        }
    }

    /**
     * New byte and char arrays are created only in balloc and calloc, so a subclass can override
     * these to change how they are allocated.
     */
    protected byte[] balloc(int size)
    {
        return new byte[size];
    }

    protected char[] calloc(int size)
    {
        return new char[size];
    }
}
