/*
 * Holds one value whose kind the constructor fixes: int, long, float, double, String, Boolean, or
 * no value at all. Each typed accessor checks that kind and throws IllegalArgumentException on a
 * mismatch rather than converting, so a Long variant cannot be read with toInt.
 */
package org.valrevo.utils;

public class Variant
{
    public enum Type
    {
        None,
        Int,
        Long,
        Float,
        Double,
        String,
        Bool
    }

    private Type m_type;
    private Object m_value;

    public Variant(int v)
    {
        m_type = Type.Int;
        m_value = v;
    }

    public Variant(long v)
    {
        m_type = Type.Long;
        m_value = v;
    }

    public Variant(float v)
    {
        m_type = Type.Float;
        m_value = v;
    }

    public Variant(double v)
    {
        m_type = Type.Double;
        m_value = v;
    }

    public Variant(String v)
    {
        m_type = Type.String;
        m_value = v;
    }

    public Variant(Boolean v)
    {
        m_type = Type.Bool;
        m_value = v;
    }

    public Variant()
    {
        m_type = Type.None;
    }

    /**
     * Replaces the value but not the recorded kind, so the accessors still check against the type
     * chosen by the constructor.
     */
    public void set(Object o)
    {
        m_value = o;
    }

    public Type getType()
    {
        return m_type;
    }

    public int toInt()
    {
        if(m_type != Type.Int)
            throw new IllegalArgumentException("Invalid variant type.");
        return (int)m_value;
    }

    public float toFloat()
    {
        if(m_type != Type.Float)
            throw new IllegalArgumentException("Invalid variant type.");
        return (float)m_value;
    }

    public long toLong()
    {
        if(m_type != Type.Long)
            throw new IllegalArgumentException("Invalid variant type.");
        return (long)m_value;
    }

    public double toDouble()
    {
        if(m_type != Type.Double)
            throw new IllegalArgumentException("Invalid variant type.");
        return (double)m_value;
    }

    public boolean toBoolean()
    {
        if(m_type != Type.Bool)
            throw new IllegalArgumentException("Invalid variant type.");
        return (boolean)m_value;
    }

    /**
     * Only None yields null; other kinds use their boxed value's own text, so an Int holding 5
     * gives "5".
     */
    public String toString()
    {
        if(m_type == Type.String)
            return (String)m_value;
        else if(m_type == Type.None)
            return null;
        return m_value.toString();
    }
}
