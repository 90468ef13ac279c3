/*
 * Holds a tax with its rate, computed total, source code and inclusion mode, created through a
 * builder or the copy path. Companion.newBuilder returns a TaxBuilderImpl. Its setters fill the
 * builder's fields, and build hands the builder to the protected constructor, which reads them
 * back. Companion.fromJson follows that path, and toJson writes name, rate, total and id but not
 * code or inclusion.
 */
package app.model;

import org.json.JSONException;
import org.json.JSONObject;

import app.model2.ErrorCode;
import app.model2.FilterMode;
import app.model2.InclusionMode;
import api.ApiException;

public final class Tax2 extends BaseEntity {
	
	public static final Companion Companion = new Companion();
	
	public final static int PRECISION = 8;
	
	protected Tax2(Tax2 tax) {
		super(tax);
		this.total = tax.total;
		this.rate = tax.rate;
		this.code = tax.code;
		// The inclusion mode is held as a new InclusionMode built from the source's, not as the
		// same reference.
		this.inclusion = new InclusionMode(tax.inclusion);
	}
	
	private double total;
	private double rate;
	/** The code of the tax this one was calculated from. */
	private String code;
	private InclusionMode inclusion;
	
	@Override
	public String toString() {
		// Returns "" when toJson throws, so string conversion does not throw.
		String json;
		try {
			json = this.toJson().toString();
		} catch (ApiException e) {
			e.printStackTrace();
			json = "";
		}
		
		return json;
	}
	
	@Override
	public Tax2 clone() {
		return new Tax2(this);
	}
	
	public final JSONObject toJson() throws ApiException {
		JSONObject json = new JSONObject();
		
		try {
			json.put("name", this.getName());
			json.put("rate", this.rate);
			json.put("total", this.total);
			json.put("_id", this.getId());
		} catch (JSONException e) {
			e.printStackTrace();
			throw new ApiException(ErrorCode.CREATE_FALL);
		}
		
		return json;
	}
	
	public final double getRate() {
		return this.rate;
	}
	
	public final double getTotal() {
		return this.total;
	}
	
	public final String getCode() {
		return this.code;
	}
	
	// Total is the given amount taken at the tax rate in percent
	public final void calculateTotal(double value) {
		// For a value of 200 at rate 20 the total is 40; the float literal 100.0F converts to
		// exactly 100.0.
		this.total = value * this.rate / (double) 100.0F;
	}
	
	public final void setTotal(double total) {
		this.total = total;
	}
	
	public static final class TaxBuilderImpl extends TaxBuilder {
		TaxBuilderImpl() {
		}
		
		@Override
		public Tax2 build() {
			return new Tax2(this);
		}
	}
	
	protected Tax2(TaxBuilder builder) {
		super(builder);
		this.total = builder.getTotal();
		this.rate = builder.getRate();
		this.code = builder.code;
		this.inclusion = new InclusionMode(builder.getInclusion());
	}
	
	public static final class Companion {
		
		public final TaxBuilder newBuilder() {
			return new Tax2.TaxBuilderImpl();
		}
		
		/**
		 * optDouble without a fallback gives NaN for a missing "total" or "rate". code is left
		 * null, and inclusion keeps the builder's INCLUDE default.
		 */
		public final Tax2 fromJson(JSONObject obj) {
			BaseEntity entity = this.newBuilder()
					.setTotal(obj.optDouble("total"))
					.setRate(obj.optDouble("rate"))
					.setId(obj.optString("_id"))
					.setName(obj.optString("name"))
					.build();
			// The cast relies on the chain building from the TaxBuilderImpl made by newBuilder.
			return (Tax2) entity;
		}
		
		private Companion() {
		}
	}
	
	public abstract static class TaxBuilder extends BaseEntity.BaseEntityBuilder {
		private double rate;
		private double total;
		private String code;
		/**
		 * Starts as FilterMode.INCLUDE; setInclusion replaces it with a new InclusionMode built
		 * from the argument.
		 */
		private InclusionMode inclusion = new InclusionMode(FilterMode.INCLUDE);
		
		public final double getRate() {
			return this.rate;
		}
		
		public final double getTotal() {
			return this.total;
		}
		
		public final InclusionMode getInclusion() {
			return this.inclusion;
		}
		
		public final TaxBuilder setRate(double rate) {
			this.rate = rate;
			return this;
		}
		
		public final TaxBuilder setCode(String code) {
			this.code = code;
			return this;
		}
		
		public final TaxBuilder setTotal(double total) {
			this.total = total;
			return this;
		}
		
		public final TaxBuilder setInclusion(InclusionMode type) {
			this.inclusion = new InclusionMode(type);
			return this;
		}
	}
}
