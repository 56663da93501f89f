package com.p2p.core.bits;

public final class BitField
{
  public long bits;
  long aux;

  public BitField(long bits, long aux)
  {
    this.bits = bits;
    this.aux = aux;
  }

  public BitField()
  {
    this.bits = 5L;
  }

  public final void setBit(int bit, int value)
  {
    long lon = (long)Math.pow(2.0D, bit);

    // Only a value of exactly 1 sets the bit; any other value, including 2, clears it.
    if (value == 1)
    {
      this.bits = (((long)value << bit) | this.bits);
      return;
    }
    // Clearing masks with Long.MAX_VALUE, so the sign bit is dropped as well
    this.bits = (this.bits & Long.MAX_VALUE - lon);
  }
}
