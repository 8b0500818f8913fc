/*
 * Converts between bytes and text in the standard Base64 alphabet (A–Z, a–z, 0–9, '+', '/') with
 * '=' padding. The static block fills both lookup tables once, before either public method can
 * run. encode packs each three input bytes into four characters and pads a final one- or two-byte
 * group. decode first compacts away whitespace, then reads four-character groups, letting only the
 * last group carry padding. It reports any malformed input by returning null rather than throwing.
 */
package com.veldanix.pay.model.utils;

public final class Base64Codec {

    /**
     * Maps an ASCII code to its 6-bit value, or to -1 for characters outside the alphabet; only
     * codes below 128 may index it, which isBase64Char checks first.
     */
    private static final byte[] decodeTable = new byte[128];

    private static final char[] encodeTable = new char[64];

    static {
        int i;
        for (i = 0; i < 128; i++) {
            decodeTable[i] = -1;
        }

        for (i = 'Z'; i >= 'A'; i--) {
            decodeTable[i] = (byte) (i - 'A');
        }
        for (i = 'z'; i >= 'a'; i--) {
            decodeTable[i] = (byte) (i - 'a' + 26);
        }

        for (i = '9'; i >= '0'; i--) {
            decodeTable[i] = (byte) (i - '0' + 52);
        }

        decodeTable['+'] = 62;
        decodeTable['/'] = 63;

        for (i = 0; i <= 25; i++) {
            encodeTable[i] = (char) ('A' + i);
        }

        int j = 0;
        for (i = 26; i <= 51; i++, j++) {
            encodeTable[i] = (char) ('a' + j);
        }

        j = 0;
        for (i = 52; i <= 61; i++, j++) {
            encodeTable[i] = (char) ('0' + j);
        }

        encodeTable[62] = '+';
        encodeTable[63] = '/';
    }

    private static boolean isWhitespace(char c) {
        return c == ' ' || c == '\r' || c == '\n' || c == '\t';
    }

    private static boolean isPadding(char c) {
        return c == '=';
    }


    private static boolean isBase64Char(char c) {
        return c < 128 && decodeTable[c] != -1;
    }


    // Compacts the array in place, dropping whitespace; returns the new length
    private static int stripWhitespace(char[] chars) {
        if (chars == null) {
            return 0;
        }

        int index = 0;
        int length = chars.length;

        for (int i = 0; i < length; i++) {
            if (!isWhitespace(chars[i])) {
                chars[index++] = chars[i];
            }
        }

        return index;
    }


    public static String encode(byte[] in) {
        if (in == null) {
            return null;
        }

        int bit_size = in.length * 8;
        if (bit_size == 0) {
            return "";
        }
        byte a, b, c, g;
        byte a0, b0, c0, d0;
        int left = bit_size % 24;
        int block = bit_size / 24;
        int inpos = 0;
        int outpos = 0;
        // The output holds four characters per started three-byte group: five input bytes give
        // block 1 and left 16, so 8 characters.
        char[] outdata = new char[(left != 0 ? block + 1 : block) * 4];
        for (int i = 0; i < block; i++) {
            a = in[inpos++];
            b = in[inpos++];
            c = in[inpos++];
            a0 = (byte) (b & 0x0f);
            b0 = (byte) (a & 0x03);
            // Input bytes are signed, so a negative byte sign-extends when shifted, and the XOR
            // clears those copied bits. For a = 0x80 (-128), a >> 2 is 0xFFFFFFE0; XOR 0xc0 leaves
            // low byte 0x20 = 32, the same as an unsigned shift.
            c0 = (a & 0xffffff80) == 0 ? (byte) (a >> 2) : (byte) ((a >> 2) ^ 0xc0);
            d0 = (b & 0xffffff80) == 0 ? (byte) (b >> 4) : (byte) ((b >> 4) ^ 0xf0);
            g = (c & 0xffffff80) == 0 ? (byte) (c >> 6) : (byte) ((c >> 6) ^ 0xfc);
            outdata[outpos++] = encodeTable[(int) c0];
            outdata[outpos++] = encodeTable[(int) (d0 | (b0 << 4))];
            outdata[outpos++] = encodeTable[(int) (g | (a0 << 2))];
            // The cast binds before the mask, so this takes the low six bits of c, and the mask
            // drops any sign bits.
            outdata[outpos++] = encodeTable[(int) c & 0x003f];
        }
        // A lone trailing byte yields two characters plus "==". Byte 0x4D gives c0 = 19 ('T') and
        // b0 << 4 = 16 ('Q'), so the result is "TQ==".
        if (left == 8) {
            a = in[inpos++];
            b0 = (byte) (a & 0x03);
            c0 = (a & 0xffffff80) == 0 ? (byte) (a >> 2) : (byte) ((a >> 2) ^ 0xc0);
            outdata[outpos++] = encodeTable[c0];
            outdata[outpos++] = encodeTable[b0 << 4];
            outdata[outpos++] = '=';
            outdata[outpos++] = '=';
        } else {
            // Two trailing bytes yield three characters and one '='; the third character uses only
            // the low nibble of b, shifted left by two.
            if (left == 16) {
                a = in[inpos++];
                b = in[inpos++];
                a0 = (byte) (b & 0x0f);
                b0 = (byte) (a & 0x03);
                c0 = (a & 0xffffff80) == 0 ? (byte) (a >> 2) : (byte) ((a >> 2) ^ 0xc0);
                d0 = (b & 0xffffff80) == 0 ? (byte) (b >> 4) : (byte) ((b >> 4) ^ 0xf0);
                outdata[outpos++] = encodeTable[c0];
                outdata[outpos++] = encodeTable[d0 | (b0 << 4)];
                outdata[outpos++] = encodeTable[a0 << 2];
                outdata[outpos++] = '=';
            }
        }
        return new String(outdata);
    }



    public static byte[] decode(String base64) {
        if (base64 == null) {
            return null;
        }
        char[] chars = base64.toCharArray();
        // Whitespace is removed before the length check, so line breaks inside the text don't
        // count toward the multiple-of-four rule; only the char copy is altered.
        int valid = stripWhitespace(chars);
        if (valid % 4 != 0) {
            return null;
        }

        int blocks = valid / 4;
        // Empty or all-whitespace input decodes to an empty array, not null.
        if (blocks == 0) {
            return new byte[0];
        }

        int length = blocks * 3;
        byte[] buffer = new byte[length];
        int index = 0;
        int writeindex = 0;

        // Every group except the last must be four alphabet characters; '=' fails isBase64Char
        // here, so padding is accepted only in the final group.
        for (int i = 0; i < blocks - 1; i++) {
            char b0 = chars[index++];
            if (!isBase64Char(b0)) {
                return null;
            }

            char b1 = chars[index++];
            if (!isBase64Char(b1)) {
                return null;
            }

            char b2 = chars[index++];
            if (!isBase64Char(b2)) {
                return null;
            }

            char b3 = chars[index++];
            if (!isBase64Char(b3)) {
                return null;
            }

            byte bb0 = decodeTable[b0];
            byte bb1 = decodeTable[b1];
            byte bb2 = decodeTable[b2];
            byte bb3 = decodeTable[b3];

            // Table values are 0..63, so no shift brings in sign bits; the byte casts keep only
            // the low eight bits of each piece.
            buffer[writeindex++] = (byte) ((bb0 << 2) | ((bb1 >> 4)));
            buffer[writeindex++] = (byte) (((bb1 & 15) << 4) | ((bb2 >> 2) & 15));
            buffer[writeindex++] = (byte) ((bb2 << 6) | bb3);
        }
        char b0 = chars[index++];
        if (!isBase64Char(b0)) {
            return null;
        }

        char b1 = chars[index++];
        if (!isBase64Char(b1)) {
            return null;
        }

        byte sb0 = decodeTable[b0];
        byte sb1 = decodeTable[b1];

        char b2 = chars[index++];
        char b3 = chars[index++];

        if (!isBase64Char(b2) || !isBase64Char(b3)) {
            if (isPadding(b2) && isPadding(b3)) {
                // With "==" only the top two bits of sb1 belong to the output byte, so nonzero low
                // bits mean a non-canonical encoding and are rejected. "TQ==" passes: sb1 = 16 has
                // a zero low nibble and gives (19 << 2) | 1 = 77.
                if ((sb1 & 15) != 0) {
                    return null;
                }
                // writeindex equals length - 3 here, so the final byte lands in the last slot of
                // the shortened copy.
                byte[] tmp = new byte[length - 2];
                System.arraycopy(buffer, 0, tmp, 0, length - 2);
                tmp[writeindex++] = (byte) ((sb0 << 2) | ((sb1 >> 4)));
                return tmp;
            } else if (!isPadding(b2) && isPadding(b3)) {
                byte sb2 = decodeTable[b2];
                if ((sb2 & 3) != 0) {
                    return null;
                }
                byte[] tmp = new byte[length - 1];
                System.arraycopy(buffer, 0, tmp, 0, length - 1);
                tmp[writeindex++] = (byte) ((sb0 << 2) | ((sb1 >> 4)));
                tmp[writeindex++] = (byte) (((sb1 & 15) << 4) | ((sb2 >> 2) & 15));
                return tmp;
            } else {
                return null;
            }
        } else {
            byte sb2 = decodeTable[b2];
            byte sb3 = decodeTable[b3];
            buffer[writeindex++] = (byte) ((sb0 << 2) | ((sb1 >> 4)));
            buffer[writeindex++] = (byte) (((sb1 & 15) << 4) | ((sb2 >> 2) & 15));
            buffer[writeindex++] = (byte) ((sb2 << 6) | sb3);
        }

        return buffer;
    }
}
