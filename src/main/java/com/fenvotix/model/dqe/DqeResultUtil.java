/*
 * Builds a DqeResult from a JSON response. For each of five field keys it reads
 * data.form.elements.<key>.proposalList and turns each entry into a Proposal whose properties are
 * all strings.
 */
package com.fenvotix.model.dqe;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class DqeResultUtil {

	/**
	 * Fresh lists are built on every call, so any lists already in result are replaced rather than
	 * added to.
	 */
	public static void setAutoCompleteResult(JsonObject jObj, DqeResult result) {
		List<Proposal> country = new ArrayList<Proposal>();
		List<Proposal> zipCode = new ArrayList<Proposal>();
		List<Proposal> city = new ArrayList<Proposal>();
		List<Proposal> address = new ArrayList<Proposal>();
		List<Proposal> complement = new ArrayList<Proposal>();
		
		setProposals(jObj, country, "country");
		setProposals(jObj, zipCode, "zipCode");
		setProposals(jObj, city, "city");
		setProposals(jObj, address, "address");
		setProposals(jObj, complement, "complement");
		
		result.setCountry(country);
		result.setZipCode(zipCode);
		result.setCity(city);
		result.setAddress(address);
		result.setComplement(complement);
	}	
	
	/**
	 * getAsJsonObject returns null for a missing member, so data, form, elements and the key
	 * object must all be present or the next call in the chain fails. Only proposalList itself may
	 * be absent.
	 */
	private static void setProposals(JsonObject jObj, List<Proposal> proposals, String key) {
		JsonArray proposalList = jObj
				.getAsJsonObject("data")
				.getAsJsonObject("form")
				.getAsJsonObject("elements")
				.getAsJsonObject(key)
				.getAsJsonArray("proposalList");
		
		// A missing proposalList leaves the list empty, and the key still gets its empty list.
		if (proposalList != null) {
			for (JsonElement propE : proposalList) {
				JsonObject prop = propE.getAsJsonObject();
				Proposal p = new Proposal();

				// toString gives JSON text, so a JSON string comes back quoted and every double
				// quote is stripped. "Paris" becomes Paris, a number 75 becomes "75", and an
				// explicit JSON null becomes the text null. Only an absent member gives a Java
				// null.
				p.setLocalityId(prop.get("localityId") != null ? prop.get(
						"localityId").toString().replace("\"", "") : null);
				p.setValue(prop.get("value") != null ? prop.get("value")
						.toString().replace("\"", "") : null);
				p.setLibelle(prop.get("libelle") != null ? prop.get("libelle")
						.toString().replace("\"", "") : null);
				p.setZipCode(prop.get("zipCode") != null ? prop.get("zipCode")
						.toString().replace("\"", "") : null);
				p.setLocality(prop.get("locality") != null ? prop.get(
						"locality").toString().replace("\"", "") : null);
				p.setLieuDit(prop.get("lieuDit") != null ? prop.get("lieuDit")
						.toString().replace("\"", "") : null);
				p.setNumber(prop.get("number") != null ? prop.get("number")
						.toString().replace("\"", "") : null);
				p.setPath(prop.get("path") != null ? prop.get("path")
						.toString().replace("\"", "") : null);

				proposals.add(p);
			}
		}
	}
	
}
