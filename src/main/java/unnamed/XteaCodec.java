/*
 * Holds a block decoder keyed by four 32-bit words, plus 16.16 fixed-point math helpers.
 * decodeText packs '|'-separated byte values into big-endian words, runs each word pair after the
 * first through 32 rounds with a key made from a fixed string, and reads the first word as the
 * output byte count. fixedSin and fixedCos fold the angle into one range and evaluate a
 * polynomial.
 */
package unnamed;

public class XteaCodec
{
    private int[] key;


    /**
     * Needs at least 16 bytes; each key word is read little-endian, so bytes 1, 0, 0, 0 give
     * key[0] = 1.
     */
    public XteaCodec(byte[] keyData)
    {
        key = new int[4];
        int ptr = 0;
        for (int i = 0; i < 4; ++i)
            key[i] = (keyData[ptr++] & 0xff) |
                    ((keyData[ptr++] & 0xff) << 8) |
                    ((keyData[ptr++] & 0xff) << 16) |
                    ((keyData[ptr++] & 0xff) << 24);
    }


    // Decodes a '|'-separated list of encrypted byte values into a string
    public static String decodeText(String encodedText)
    {
        String[] tokens = ResourceUtil.split(encodedText, "|");
        byte[] data = new byte[tokens.length];
        // Tokens must be decimal values from -128 to 127, or parseByte throws.
        for (int i = 0; i < data.length; ++i)
            data[i] = Byte.parseByte(tokens[i]);
        XteaCodec cipher = new XteaCodec("XTEA_KEY_PLACEHOLDER".getBytes());
        byte[] result;
        if (data.length % 4 != 0)
        {
            result = null;
        }
        else
        {
            int bufferLength = data.length / 4;
            // The word count must be odd, one length word plus whole pairs: 12 bytes give 3 words,
            // a length and one pair.
            if (bufferLength % 2 != 1)
            {
                result = null;
            }
            else
            {
                int[] xteaBlocks = new int[data.length / 4];
                if (data.length / 4 <= xteaBlocks.length)
                {
                    int shift = 24;
                    int idx = 0;
                    xteaBlocks[idx] = 0;
                    for (int i = 0; i < data.length; i++)
                    {
                        // Bytes fill each word from its top byte down, so 1, 2, 3, 4 become
                        // 0x01020304.
                        xteaBlocks[idx] |= (data[i] & 0xff) << shift;
                        if (shift != 0)
                        {
                            shift -= 8;
                        }
                        else
                        {
                            shift = 24;
                            idx++;
                            if (idx < xteaBlocks.length)
                                xteaBlocks[idx] = 0;
                        }
                    }
                }
                if (xteaBlocks.length % 2 == 1)
                {
                    // Word 0 is left as it is; pairs (1,2), (3,4) and so on are decoded in place.
                    for (int blockIndex = 1; blockIndex < xteaBlocks.length; blockIndex += 2)
                    {
                        int rounds = 32;
                        int a = xteaBlocks[blockIndex];
                        int b = xteaBlocks[blockIndex + 1];
                        int sum = -957401312;
                        while (rounds-- > 0)
                        {
                            b -= ((a << 4) + cipher.key[2] ^ a) + (sum ^ a >>> 5) + cipher.key[3];
                            a -= ((b << 4) + cipher.key[0] ^ b) + (sum ^ b >>> 5) + cipher.key[1];
                            sum += 1640531527;
                        }
                        xteaBlocks[blockIndex] = a;
                        xteaBlocks[blockIndex + 1] = b;
                    }
                }
                // The first block holds the length of the decoded data
                if (xteaBlocks[0] > (xteaBlocks.length - 1) << 2)
                {
                    result = null;
                }
                else
                {
                    // With 3 words, a stored length of 5 takes all four bytes of word 1 and the
                    // top byte of word 2.
                    byte[] outData = new byte[xteaBlocks[0]];
                    int blockOffset = 1;
                    int byteOffset = 0;
                    for (int index = 0; index < outData.length; index++)
                    {
                        outData[index] = (byte) (xteaBlocks[blockOffset] >> (24 - byteOffset * 8));
                        byteOffset++;
                        if (byteOffset == 4)
                        {
                            byteOffset = 0;
                            blockOffset++;
                        }
                    }
                    result = outData;
                }
            }
        }
        return new String(result);
    }


    public XteaCodec()
    {
    }


    // 16.16 fixed-point multiplication
    public static int fixedMul(int a, int b)
    {
        // Widening to long keeps the full product: 2.0 (131072) times 1.5 (98304) gives 196608,
        // which is 3.0.
        long result = (long) a * (long) b;
        return (int) (result >> 16);
    }


    // 16.16 fixed-point division
    public static int fixedDiv(int a, int b)
    {
        // Shifting by 32 and then dropping 16 bits keeps the quotient's fraction: 3.0 (196608)
        // over 2.0 (131072) gives 98304, which is 1.5; b = 0 throws ArithmeticException.
        long result = ((long) a << 32) / (long) b;
        return (int) (result >> 16);
    }


    public static int fixedSin(int angle)
    {
        int sign = 1;
        // Angles above 102943 fold back: (102943, 205887] mirrors as 205887 - angle, the next
        // range shifts down by 205887, and the rest mirrors from 411774, with the last two
        // negated; 250000 becomes 44113 with sign -1.
        if (angle > 102943 && angle <= 205887)
            angle = 205887 - angle;
        else if (angle > 205887 && angle <= 308830)
        {
            angle -= 205887;
            sign = -1;
        }
        else if (angle > 308830)
        {
            angle = 411774 - angle;
            sign = -1;
        }
        // Horner form ((498*x^2 - 10882)*x^2 + 65536)*x, all in 16.16.
        int angleSquared = fixedMul(angle, angle);
        int result = fixedMul(498, angleSquared);
        result -= 10882;
        result = fixedMul(result, angleSquared);
        result += 65536;
        return sign * fixedMul(result, angle);
    }


    public static int fixedCos(int angle)
    {
        int sign = 1;
        // Same folding as fixedSin, but the sign flips over (102943, 308830]: 150000 becomes 55887
        // with sign -1.
        if (angle > 102943 && angle <= 205887)
        {
            angle = 205887 - angle;
            sign = -1;
        }
        else if (angle > 102943 && angle <= 308830)
        {
            angle -= 205887;
            sign = -1;
        }
        else if (angle > 308830)
        {
            angle = 411774 - angle;
        }
        // Evaluates (2328*x^2 - 32551)*x^2 + 65536 in 16.16, so angle 0 gives 65536, which is 1.0.
        int angleSquared = fixedMul(angle, angle);
        int result = fixedMul(2328, angleSquared);
        result -= 32551;
        result = fixedMul(result, angleSquared);
        result += 65536;
        return result * sign;
    }
}
