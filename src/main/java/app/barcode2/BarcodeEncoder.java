/*
 * Classifies a scanned code string and turns it into a byte array made of a two-byte prefix
 * followed by a payload. encode runs the recognizers in a fixed order and hands the string to the
 * encoder of the first one that accepts it, with encodeDefault as the fallback. Numeric kinds
 * become big-endian BigInteger bytes left-padded to six bytes, and text kinds are appended as
 * UTF-8. hasValidChecksum is shared by most recognizers and by encodeSegments. The object holds no
 * mutable state: all patterns and prefixes are static finals, and INSTANCE is the only instance.
 */
package app.barcode2;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IndexedValue;

import kotlin.sequences.SequencesKt;

import kotlin.text.Charsets;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.ranges.IntRange;

public final class BarcodeEncoder {
   public static final BarcodeEncoder INSTANCE = new BarcodeEncoder();
   private static final Regex prefixB = new Regex("");
   private static final Regex prefixC = new Regex("");
   private static final Regex prefixD = new Regex("");
   private static final Regex segmentPattern = new Regex("");
   /**
    * Matches "21" plus everything after it to the end of the segment (greedy); encodeSegments
    * keeps the text after those two characters.
    */
   private static final Regex pairPattern = new Regex("21.+");
   /**
    * Anchored, so it only hits when a segment starts with "8005"; encodeSegments keeps the six
    * characters that follow.
    */
   private static final Regex serialPattern = new Regex("^8005.{6}");
   private static final Regex blockPattern = new Regex("");
   private static final Regex lengthPattern = new Regex("");
   private static final Regex prefixJPattern = new Regex("");
   private static final Regex prefixKPattern = new Regex("");
   private static final Regex prefixLPattern = new Regex("");
   /**
    * For empty input, encodeDefault returns this array itself, not a copy.
    */
   private static final byte[] defaultPrefix = new byte[]{(byte)0, (byte)0};
   private static final byte[] prefixNBytes = new byte[]{(byte)69, (byte)8};
   private static final byte[] prefixOBytes = new byte[]{(byte)69, (byte)13};
   private static final byte[] prefixPBytes = new byte[]{(byte)73, (byte)14};
   private static final byte[] prefixQBytes = new byte[]{(byte)68, (byte)77};
   /**
    * Same contents as prefixQBytes but a separate array; encodeLongCode uses this one and
    * encodeSegments the other.
    */
   private static final byte[] prefixRBytes = new byte[]{(byte)68, (byte)77};
   private static final byte[] prefixSBytes = new byte[]{(byte)82, (byte)70};
   /**
    * This field and prefixUBytes are assigned in the static block at the end of the class.
    */
   private static final byte[] prefixTBytes;
   private static final byte[] prefixUBytes;

   private BarcodeEncoder() {
   }

   // Left-pads the array with zero bytes up to the given size.
   private byte[] padTo(byte[] bytes, int size) {
      // Longer arrays are returned unchanged, not truncated. For example, "12345" is 0x3039,
      // giving {0x30,0x39}, which becomes {0,0,0,0,0x30,0x39}. Any 14-digit number is below 2^47,
      // so it always fits in six bytes, including the sign byte.
      if (bytes.length < size) {
         bytes = ArraysKt.plus(new byte[size - bytes.length], bytes);
      }

      return bytes;
   }

   // Drops the two-character prefix of a matched segment.
   private static String stripPrefix(MatchResult match) {
      // Used by containsValidSegment to map each segmentPattern match before its checksum test.
      String value = match.getValue().substring(2);
      return value;
   }

   public boolean isLongCode(String code) {
      boolean result;
      // Needs exactly 29 characters, and only the first 14 are checksummed. encodeLongCode later
      // encodes characters 0–24 only.
      if (code.length() == 29 && lengthPattern.containsMatchIn(code)) {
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
      // matches requires the whole string to fit the pattern, and the checksum then covers the
      // whole string. isECode and isICode follow the same shape with other patterns.
      return prefixC.matches(code) && this.hasValidChecksum(code);
   }

   public boolean isECode(String code) {
      return prefixB.matches(code) && this.hasValidChecksum(code);
   }

   public boolean isFCode(String code) {
      return prefixJPattern.matches(code);
   }

   public boolean containsValidSegment(String code) {
      // Strings without the U+001D group separator are rejected at once, whatever they contain.
      if (StringsKt.contains(code, '\u001d', false)) {
         for (String block : (List<String>) StringsKt.split(code, new char[]{'\u001d'}, false, 0)) {
            if (blockPattern.containsMatchIn(block)) {
               // Each match has its first two characters dropped, and the first one that passes
               // the checksum ends the search with true.
               Iterator candidates = SequencesKt.map(segmentPattern.findAll(block, 0), match -> stripPrefix((MatchResult) match)).iterator();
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
      return prefixD.matches(code) && this.hasValidChecksum(code);
   }

   public boolean isJCode(String code) {
      return prefixKPattern.matches(code);
   }

   public boolean isKCode(String code) {
      return prefixLPattern.matches(code);
   }

   // Mod-10 check digit over all digits but the last, weighted alternately 3 and 1.
   public boolean hasValidChecksum(String code) {
      // At least two characters are needed: one data digit and the check digit.
      if (code.length() == 0 || code.length() == 1) {
         return false;
      }

      List<Integer> digits = new ArrayList<>(code.length());
      for (int index = 0; index < code.length(); index++) {
         // getNumericValue gives 10–35 for letters and -1 for characters without a numeric value,
         // so these enter the sums as such.
         digits.add(Character.getNumericValue(code.charAt(index)));
      }

      List<IndexedValue> data = new ArrayList<>();
      for (Object element : CollectionsKt.withIndex(digits)) {
         IndexedValue indexed = (IndexedValue) element;
         // The last digit is left out here because it is the check digit compared at the end.
         if (indexed.getIndex() < CollectionsKt.getLastIndex(digits)) {
            data.add(indexed);
         }
      }

      int evenSum = 0;
      int oddSum = 0;
      for (IndexedValue indexed : data) {
         // Positions count from 1 at the left, so odd positions (index 0, 2, …) get weight 3. For
         // "0123", the data is 0,1,2: odd sum 0+2=2, times 3 is 6, plus even sum 1 gives 7. The
         // check is (10-7)%10=3, so it is valid.
         if ((indexed.getIndex() + 1) % 2 == 0) {
            evenSum += ((Number) indexed.getValue()).intValue();
         } else {
            oddSum += ((Number) indexed.getValue()).intValue();
         }
      }

      // The outer %10 maps a total that is a multiple of 10 to check digit 0, not 10.
      return (10 - (evenSum + oddSum * 3) % 10) % 10 == ((Number) CollectionsKt.last(digits)).intValue();
   }

   public byte[] encode(String code) {
      byte[] result;
      // Order decides the result when several recognizers accept the same string: the first match
      // wins, and encodeDefault takes everything else.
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
      // The head must be all digits, or BigInteger throws NumberFormatException. The tail is the
      // 11 characters at indices 14–24.
      String head = code.substring(0, 14);
      String tail = code.substring(14, 25);
      byte[] headBytes = (new BigInteger(head)).toByteArray();
      byte[] paddedHead = this.padTo(headBytes, 6);
      byte[] tailBytes = tail.getBytes(Charsets.UTF_8);
      byte[] result;
      // Pad the tail to 13 bytes with spaces.
      if (tailBytes.length < 13) {
         byte[] padding = new byte[13 - tailBytes.length];

         for (int index = 0; index < padding.length; ++index) {
            padding[index] = (byte)32;
         }

         tailBytes = ArraysKt.plus(tailBytes, padding);
      }

      result = ArraysKt.plus(ArraysKt.plus(prefixRBytes, paddedHead), tailBytes);
      return result;
   }

   public byte[] encodeDCode(String code) {
      // Throws NumberFormatException on non-digit input. The output is 2 bytes plus max(6, number
      // length).
      byte[] number = (new BigInteger(code)).toByteArray();
      byte[] prefix = prefixOBytes;
      return ArraysKt.plus(prefix, this.padTo(number, 6));
   }

   public byte[] encodeECode(String code) {
      byte[] number = (new BigInteger(code)).toByteArray();
      byte[] prefix = prefixNBytes;
      return ArraysKt.plus(prefix, this.padTo(number, 6));
   }

   public byte[] encodeFCode(String code) {
      byte[] prefix = prefixSBytes;
      byte[] bytes = code.getBytes(Charsets.UTF_8);
      return ArraysKt.plus(prefix, bytes);
   }

   public byte[] encodeSegments(String code) {
      // Empty strings mark "not found yet" and decide below which parts are appended.
      String number = "";
      String pairValue = "";
      String serial = "";

      for (String segment : (List<String>) StringsKt.split(code, new char[]{'\u001d'}, false, 0)) {
         // Once a valid number is found, later segments are not searched for one, but they can
         // still supply the serial.
         if (number.length() == 0 && blockPattern.containsMatchIn(segment)) {
            Iterator matches = segmentPattern.findAll(segment, 0).iterator();

            while (matches.hasNext()) {
               MatchResult match = (MatchResult) matches.next();
               String candidate = match.getValue().substring(2);
               if (this.hasValidChecksum(candidate)) {
                  // The pair search starts just after the matched number, within the same segment
                  // only. pairValue is set only in the segment where the number was found.
                  MatchResult pairMatch = pairPattern.find(segment, match.getRange().getEndInclusive().intValue() + 1);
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

         // The serial comes from the first segment that starts with the serial pattern. Earlier
         // misses reset it to empty, which keeps the search going.
         if (serial.length() == 0) {
            MatchResult serialMatch = serialPattern.find(segment, 0);
            if (serialMatch != null && serialMatch.getValue() != null) {
               serial = serialMatch.getValue().substring(4);
            } else {
               serial = "";
            }
         }
      }

      // Layout: prefix, six-byte number, pair text, serial text. Missing parts are left out and
      // nothing separates the parts.
      byte[] result = prefixQBytes;
      if (number.length() > 0) {
         byte[] numberBytes = (new BigInteger(number)).toByteArray();
         result = ArraysKt.plus(result, this.padTo(numberBytes, 6));
      }

      if (pairValue.length() > 0) {
         byte[] pairBytes = pairValue.getBytes(Charsets.UTF_8);
         result = ArraysKt.plus(result, pairBytes);
      }

      if (serial.length() > 0) {
         byte[] serialBytes = serial.getBytes(Charsets.UTF_8);
         result = ArraysKt.plus(result, serialBytes);
      }

      return result;
   }

   public byte[] encodeICode(String code) {
      byte[] number = (new BigInteger(code)).toByteArray();
      byte[] prefix = prefixPBytes;
      return ArraysKt.plus(prefix, this.padTo(number, 6));
   }

   public byte[] encodeDefault(String code) {
      byte[] result;
      // Empty input yields just the two prefix bytes.
      if (code.length() == 0) {
         result = defaultPrefix;
      } else {
         byte[] bytes = code.getBytes(Charsets.UTF_8);
         // At most 30 bytes of payload.
         if (bytes.length > 30) {
            bytes = ArraysKt.copyOfRange(bytes, 0, 30);
         }

         result = ArraysKt.plus(defaultPrefix, bytes);
      }

      return result;
   }

   public byte[] encodeJCode(String code) {
      byte[] prefix = prefixTBytes;
      // The Kotlin IntRange is inclusive, so this takes characters 8 through 30 (23 characters).
      // Strings shorter than 31 characters throw StringIndexOutOfBoundsException.
      byte[] bytes = StringsKt.substring(code, new IntRange(8, 30)).getBytes(Charsets.UTF_8);
      return ArraysKt.plus(prefix, bytes);
   }

   public byte[] encodeKCode(String code) {
      byte[] prefix = prefixUBytes;
      // Takes characters 0 through 13 (14 characters), so the string must be at least 14
      // characters long.
      byte[] bytes = StringsKt.substring(code, new IntRange(0, 13)).getBytes(Charsets.UTF_8);
      return ArraysKt.plus(prefix, bytes);
   }

   static {
      // Values above 127 wrap when cast to byte, so 197 is stored as -59.
      int[] firstValues = {197, 20};
      Collection<Byte> collection = new ArrayList<>(2);

      for (int index = 0; index < 2; index++) {
         collection.add((byte) firstValues[index]);
      }

      prefixTBytes = CollectionsKt.toByteArray(collection);
      int[] secondValues = {197, 30};
      collection = new ArrayList<>(2);

      for (int index = 0; index < 2; index++) {
         collection.add((byte) secondValues[index]);
      }

      prefixUBytes = CollectionsKt.toByteArray(collection);
   }
}
