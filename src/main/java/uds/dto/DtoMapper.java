/*
 * Static conversions between the loyalty service's DTOs and the application's bonus model.
 * Responses are turned into CustomerProfile and BonusSettings, transactions into PurchaseInfo, and
 * calculation and lookup requests into purchase and refund request DTOs. Both profile mappers
 * share buildCustomerProfile and differ only in the customer id they pass to it. toCustomerProfile
 * and toGuestProfile split the user-and-purchase case between them: the first needs a uid or
 * participant id, and the second applies only when both are missing.
 */
package uds.dto;

import app.customer.DocumentUtils;

import app.loyalty.BonusSettings;
import app.loyalty.BonusSettings.BonusType;
import app.bonus.CalculationRequest;
import app.bonus.CustomerProfile;
import app.bonus.DiscountValue;
import app.bonus.DiscountValue.CodeDiscount;
import app.bonus.DiscountValue.FixedDiscount;
import app.bonus.DiscountValue.PercentDiscount;
import app.bonus.LookupRequest;
import uds.PurchaseInfo;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;

import uds.dto.UdsPurchaseRequestDto.Cashier;
import uds.dto.UdsPurchaseRequestDto.Participant;
import uds.dto.UdsPurchaseRequestDto.Receipt;

public abstract class DtoMapper {
   /**
    * Turns an empty phone or display name into null and uses 0.0 for points and rates when there
    * is no participant; vip is true only when the membership tier uid equals "vip".
    */
   private static final CustomerProfile buildCustomerProfile(UdsUserDto user, String customerId) {
      UdsParticipantDto participant = user.getParticipant();
      String phone = user.getPhone();
      String phoneOrNull = phone != null && phone.length() > 0 ? phone : null;
      String displayName = user.getDisplayName();
      String displayNameOrNull = displayName != null && displayName.length() > 0 ? displayName : null;
      double points = participant != null ? participant.getPoints() : 0.0;
      double discountRate = participant != null ? participant.getDiscountRate() : 0.0;
      double cashbackRate = participant != null ? participant.getCashbackRate() : 0.0;
      UdsMembershipTierDto tier;
      String tierUid;
      if (participant != null && (tier = participant.getMembershipTier()) != null) {
         tierUid = tier.getUid();
      } else {
         tierUid = null;
      }

      boolean vip = Intrinsics.areEqual(tierUid, "vip");
      // Without a participant or its id, the participant id stays null.
      String participantId = participant != null && participant.getId() != null ? participant.getId().toString() : null;
      return new CustomerProfile(customerId, phoneOrNull, displayNameOrNull, points, discountRate, cashbackRate, vip, participantId);
   }

   /**
    * Returns null when there is no user; otherwise a non-empty uid becomes the customer id, so a
    * user with uid "u1" gets id "u1" even if a participant id also exists.
    */
   public static final CustomerProfile toCustomerProfile(CustomerResponseDto response) {
      UdsUserDto user = response.getUser();
      if (user == null) {
         return null;
      }

      String customerId = user.getUid();
      if (customerId != null && customerId.length() > 0) {
         return buildCustomerProfile(user, customerId);
      }

      // without a uid the participant id identifies the customer
      UdsParticipantDto participant = user.getParticipant();
      Long participantId;
      if (participant == null || (participantId = participant.getId()) == null) {
         return null;
      }

      return buildCustomerProfile(user, participantId.toString());
   }

   /**
    * Only the policy "CHARGE_SCORES" maps to CASHBACK; any other value, null included, maps to
    * APPLY_DISCOUNT.
    */
   public static final BonusSettings toBonusSettings(CompanySettingsDto settings) {
      BonusType bonusType = Intrinsics.areEqual(settings.getBaseDiscountPolicy(), "CHARGE_SCORES") ? BonusType.CASHBACK : BonusType.APPLY_DISCOUNT;
      UdsLoyaltyProgramSettingsDto loyaltySettings = settings.getLoyaltyProgramSettings();
      double rate = 0.0;
      double maxScoresDiscount;
      if (loyaltySettings != null) {
         // a positive loyalty program limit takes precedence over the marketing one
         Double loyaltyMax = loyaltySettings.getMaxScoresDiscount();
         // A maximum of 0.0 or less counts as unset; for example, a loyalty max of 0.0 with a
         // marketing max of 30.0 gives 30.0, while a loyalty max of 50.0 gives 50.0.
         Double positiveMax = loyaltyMax.doubleValue() > 0.0 ? loyaltyMax : null;
         if (positiveMax != null) {
            maxScoresDiscount = positiveMax.doubleValue();
         } else {
            UdsMarketingSettingsDto marketingSettings = settings.getMarketingSettings();
            // Without marketing settings the maximum falls back to 0.0.
            maxScoresDiscount = marketingSettings != null ? marketingSettings.getMaxScoresDiscount() : 0.0;
         }
      } else {
         UdsMarketingSettingsDto marketingSettings = settings.getMarketingSettings();
         maxScoresDiscount = marketingSettings != null ? marketingSettings.getMaxScoresDiscount() : 0.0;
      }

      loyaltySettings = settings.getLoyaltyProgramSettings();
      if (loyaltySettings != null) {
         // The rate stays 0.0 when loyalty program settings are absent.
         rate = loyaltySettings.getRate();
      }

      return new BonusSettings(maxScoresDiscount, bonusType, settings.isPurchaseByPhone(), settings.isUsePointsByPhone(), rate, settings.getReceiptLimit(), settings.getFirstPurchasePoints(), 0.0, 128, null);
   }

   public static final PurchaseInfo toPurchaseInfo(UdsTransactionResponseDto transaction) {
      Long id = transaction.getId();
      // A null transaction id becomes the empty string, so PurchaseInfo never gets a null id.
      String purchaseId = id != null ? id.toString() : null;
      if (purchaseId == null) {
         purchaseId = "";
      }

      return new PurchaseInfo(purchaseId, transaction.getPoints(), transaction.getCash(), transaction.getTotal());
   }

   /**
    * The discount subtype decides how the customer is identified: a code goes into the top-level
    * code field with no participant, a percent discount passes its uid, and a fixed discount
    * passes its phone after normalizePhone. Any other subtype throws NoWhenBranchMatchedException.
    */
   public static final UdsPurchaseRequestDto toSaleRequest(CalculationRequest request) {
      DiscountValue discount = request.getDiscount();
      String code = null;
      Participant participant;
      if (discount instanceof CodeDiscount) {
         code = ((CodeDiscount)discount).getCode();
         participant = null;
      } else if (discount instanceof PercentDiscount) {
         participant = new Participant(((PercentDiscount)discount).getUid(), null, 2, null);
      } else {
         if (!(discount instanceof FixedDiscount)) {
            throw new NoWhenBranchMatchedException();
         }

         participant = new Participant(null, DocumentUtils.normalizePhone(((FixedDiscount)discount).getPhone()), 1, null);
      }

      return new UdsPurchaseRequestDto(code, participant, request.getNonce(), new Cashier(request.getCashierExternalId(), request.getCashierName()), new Receipt(request.getTotal(), request.getCash(), request.getPoints(), request.getNumber(), null, 16, null));
   }

   /**
    * The refund request carries only the partial amount taken from the lookup request.
    */
   public static final UdsRefundRequestDto toLookupResult(LookupRequest request) {
      return new UdsRefundRequestDto(request.getPartialAmount());
   }

   /**
    * Returns a profile with an empty customer id only when a user and a purchase are both present
    * and the user has neither a non-empty uid nor a participant id. For example, uid "" with no
    * participant gives a profile, while uid "a1" gives null.
    */
   public static final CustomerProfile toGuestProfile(CustomerResponseDto response) {
      UdsUserDto user = response.getUser();
      if (user == null) {
         return null;
      } else if (response.getPurchase() == null) {
         return null;
      } else {
         CharSequence uid = user.getUid();
         boolean uidMissing;
         if (uid != null && uid.length() != 0) {
            uidMissing = false;
         } else {
            uidMissing = true;
         }

         UdsParticipantDto participant = user.getParticipant();
         boolean idMissing;
         if ((participant != null ? participant.getId() : null) == null) {
            idMissing = true;
         } else {
            idMissing = false;
         }

         // Both flags are already computed, so the non-short-circuit & gives the same result as
         // &&.
         return uidMissing & idMissing ? buildCustomerProfile(user, "") : null;
      }
   }
}
