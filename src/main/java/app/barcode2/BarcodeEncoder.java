package app.barcode2;

import G6.K_2;
import G6.u_2;

import Z6.j_2;

import a7.d_2;
import a7.i_2;
import a7.m_2;
import a7.o_2;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.ranges.IntRange;

public final class BarcodeEncoder {
   public static final BarcodeEncoder INSTANCE = new BarcodeEncoder();
   private static final m_2 prefixB = new m_2("");
   private static final m_2 prefixC = new m_2("");
   private static final m_2 prefixD = new m_2("");
   private static final m_2 segmentPattern = new m_2("");
   private static final m_2 pairPattern = new m_2("21.+");
   private static final m_2 serialPattern = new m_2("^8005.{6}");
   private static final m_2 blockPattern = new m_2("");
   private static final m_2 lengthPattern = new m_2("");
   private static final m_2 prefixJPattern = new m_2("");
   private static final m_2 prefixKPattern = new m_2("");
   private static final m_2 prefixLPattern = new m_2("");
   private static final byte[] defaultPrefix = new byte[]{(byte)0, (byte)0};
   private static final byte[] prefixNBytes = new byte[]{(byte)69, (byte)8};
   private static final byte[] prefixOBytes = new byte[]{(byte)69, (byte)13};
   private static final byte[] prefixPBytes = new byte[]{(byte)73, (byte)14};
   private static final byte[] prefixQBytes = new byte[]{(byte)68, (byte)77};
   private static final byte[] prefixRBytes = new byte[]{(byte)68, (byte)77};
   private static final byte[] prefixSBytes = new byte[]{(byte)82, (byte)70};
   private static final byte[] prefixTBytes;
   private static final byte[] prefixUBytes;

   private BarcodeEncoder() {
   }

   // Left-pads the array with zero bytes up to the given size.
   private byte[] padTo(byte[] bytes, int size) {
      if (bytes.length < size) {
         bytes = G6.m_2.v(new byte[size - bytes.length], bytes);
      }

      return bytes;
   }

   // Drops the two-character prefix of a matched segment.
   private static String stripPrefix(i_2 match) {
      String value = match.getValue().substring(2);
      return value;
   }

   public boolean isLongCode(String code) {
      boolean result;
      if (code.length() == 29 && lengthPattern.b(code)) {
         String head = code.substring(0, 14);
         if (this.hasValidChecksum(head)) {
            result = true;
            return result;
         }
      }

      result = false;
      return result;
   }

   public boolean isDCode(String code) {
      return prefixC.h(code) && this.hasValidChecksum(code);
   }

   public boolean isECode(String code) {
      return prefixB.h(code) && this.hasValidChecksum(code);
   }

   public boolean isFCode(String code) {
      return prefixJPattern.h(code);
   }

   public boolean containsValidSegment(String code) {
      if (o_2.I(code, '\u001d', false, 2, null)) {
         for (String block : (List<String>) o_2.q0(code, new char[]{}, false, 0, 6, null)) {
            if (blockPattern.b(block)) {
               Iterator candidates = j_2.s(m_2.f(segmentPattern, block, 0, 2, null), match -> stripPrefix((i_2) match)).iterator();
               while (candidates.hasNext()) {
                  String candidate = (String) candidates.next();
                  if (this.hasValidChecksum(candidate)) {
                     return true;
                  }
               }
            }
         }
      }

      return false;
   }

   public boolean isICode(String code) {
      return prefixD.h(code) && this.hasValidChecksum(code);
   }

   public boolean isJCode(String code) {
      return prefixKPattern.h(code);
   }

   public boolean isKCode(String code) {
      return prefixLPattern.h(code);
   }

   // Mod-10 check digit over all digits but the last, weighted alternately 3 and 1.
   public boolean hasValidChecksum(String code) {
      if (code.length() == 0 || code.length() == 1) {
         return false;
      }

      List<Integer> digits = new ArrayList<>(code.length());
      for (int index = 0; index < code.length(); index++) {
         digits.add(Character.getNumericValue(code.charAt(index)));
      }

      List<K_2> data = new ArrayList<>();
      for (Object element : u_2.w0(digits)) {
         K_2 indexed = (K_2) element;
         if (indexed.a() < u_2.m(digits)) {
            data.add(indexed);
         }
      }

      int evenSum = 0;
      int oddSum = 0;
      for (K_2 indexed : data) {
         if ((indexed.a() + 1) % 2 == 0) {
            evenSum += ((Number) indexed.b()).intValue();
         } else {
            oddSum += ((Number) indexed.b()).intValue();
         }
      }

      return (10 - (evenSum + oddSum * 3) % 10) % 10 == ((Number) u_2.X(digits)).intValue();
   }

   public byte[] encode(String code) {
      byte[] result;
      if (this.isECode(code)) {
         result = this.encodeECode(code);
      } else if (this.isDCode(code)) {
         result = this.encodeDCode(code);
      } else if (this.isICode(code)) {
         result = this.encodeICode(code);
      } else if (this.containsValidSegment(code)) {
         result = this.encodeSegments(code);
      } else if (this.isLongCode(code)) {
         result = this.encodeLongCode(code);
      } else if (this.isFCode(code)) {
         result = this.encodeFCode(code);
      } else if (this.isJCode(code)) {
         result = this.encodeJCode(code);
      } else if (this.isKCode(code)) {
         result = this.encodeKCode(code);
      } else {
         result = this.encodeDefault(code);
      }

      return result;
   }

   public byte[] encodeLongCode(String code) {
      String head = code.substring(0, 14);
      String tail = code.substring(14, 25);
      byte[] headBytes = (new BigInteger(head)).toByteArray();
      byte[] paddedHead = this.padTo(headBytes, 6);
      byte[] tailBytes = tail.getBytes(d_2.f);
      byte[] result;
      // Pad the tail to 13 bytes with spaces.
      if (tailBytes.length < 13) {
         byte[] padding = new byte[13 - tailBytes.length];

         for (int index = 0; index < padding.length; ++index) {
            padding[index] = (byte)32;
         }

         tailBytes = G6.m_2.v(tailBytes, padding);
      }

      result = G6.m_2.v(G6.m_2.v(prefixRBytes, paddedHead), tailBytes);
      return result;
   }

   public byte[] encodeDCode(String code) {
      byte[] number = (new BigInteger(code)).toByteArray();
      byte[] prefix = prefixOBytes;
      return G6.m_2.v(prefix, this.padTo(number, 6));
   }

   public byte[] encodeECode(String code) {
      byte[] number = (new BigInteger(code)).toByteArray();
      byte[] prefix = prefixNBytes;
      return G6.m_2.v(prefix, this.padTo(number, 6));
   }

   public byte[] encodeFCode(String code) {
      byte[] prefix = prefixSBytes;
      byte[] bytes = code.getBytes(d_2.f);
      return G6.m_2.v(prefix, bytes);
   }

   public byte[] encodeSegments(String code) {
      String number = "";
      String pairValue = "";
      String serial = "";

      for (String segment : (List<String>) o_2.q0(code, new char[]{}, false, 0, 6, null)) {
         if (number.length() == 0 && blockPattern.b(segment)) {
            Iterator matches = m_2.f(segmentPattern, segment, 0, 2, null).iterator();

            while (matches.hasNext()) {
               i_2 match = (i_2) matches.next();
               String candidate = match.getValue().substring(2);
               if (this.hasValidChecksum(candidate)) {
                  i_2 pairMatch = pairPattern.c(segment, match.a().z().intValue() + 1);
                  if (pairMatch != null && pairMatch.getValue() != null) {
                     pairValue = pairMatch.getValue().substring(2);
                  } else {
                     pairValue = "";
                  }

                  number = candidate;
                  break;
               }
            }
         }

         if (serial.length() == 0) {
            i_2 serialMatch = m_2.d(serialPattern, segment, 0, 2, null);
            if (serialMatch != null && serialMatch.getValue() != null) {
               serial = serialMatch.getValue().substring(4);
            } else {
               serial = "";
            }
         }
      }

      byte[] result = prefixQBytes;
      if (number.length() > 0) {
         byte[] numberBytes = (new BigInteger(number)).toByteArray();
         result = G6.m_2.v(result, this.padTo(numberBytes, 6));
      }

      if (pairValue.length() > 0) {
         byte[] pairBytes = pairValue.getBytes(d_2.f);
         result = G6.m_2.v(result, pairBytes);
      }

      if (serial.length() > 0) {
         byte[] serialBytes = serial.getBytes(d_2.f);
         result = G6.m_2.v(result, serialBytes);
      }

      return result;
   }

   public byte[] encodeICode(String code) {
      byte[] number = (new BigInteger(code)).toByteArray();
      byte[] prefix = prefixPBytes;
      return G6.m_2.v(prefix, this.padTo(number, 6));
   }

   public byte[] encodeDefault(String code) {
      byte[] result;
      if (code.length() == 0) {
         result = defaultPrefix;
      } else {
         byte[] bytes = code.getBytes(d_2.f);
         // At most 30 bytes of payload.
         if (bytes.length > 30) {
            bytes = G6.m_2.n(bytes, 0, 30);
         }

         result = G6.m_2.v(defaultPrefix, bytes);
      }

      return result;
   }

   public byte[] encodeJCode(String code) {
      byte[] prefix = prefixTBytes;
      byte[] bytes = o_2.v0(code, new IntRange(8, 30)).getBytes(d_2.f);
      return G6.m_2.v(prefix, bytes);
   }

   public byte[] encodeKCode(String code) {
      byte[] prefix = prefixUBytes;
      byte[] bytes = o_2.v0(code, new IntRange(0, 13)).getBytes(d_2.f);
      return G6.m_2.v(prefix, bytes);
   }

   static {
      int[] firstValues = {197, 20};
      Collection<Byte> collection = new ArrayList<>(2);

      for (int index = 0; index < 2; index++) {
         collection.add((byte) firstValues[index]);
      }

      prefixTBytes = u_2.m0(collection);
      int[] secondValues = {197, 30};
      collection = new ArrayList<>(2);

      for (int index = 0; index < 2; index++) {
         collection.add((byte) secondValues[index]);
      }

      prefixUBytes = u_2.m0(collection);
   }
}
