package com.fenvotix.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FormValidator {
	public FormValidator() {

	}

	public static boolean containsMinusChar(String txt) {
		if (txt.contains("-")) {
			return true;
		}

		return false;
	}

	/**
	 * Strips every character except ASCII letters, digits, spaces and '-', then returns true when
	 * only whitespace is left. So it is true when the text holds no ASCII letter, digit or hyphen:
	 * "!?" gives "" and true, while "a!" gives "a" and false. Accented letters are stripped too,
	 * so "é" alone returns true.
	 */
	public static boolean containsPonctuationCharacherElseMinus(String txt) {
		txt = txt.replaceAll("[^\\dA-Za-z \\-]", "");
		if (txt.trim().length() == 0) {
			return true;
		}
		return false;

	}

	private static boolean constainsDigit(String txt) {
		Pattern p = Pattern.compile("[0-9]");
		Matcher m = p.matcher(txt);
		if (m.find()) {
			return true;
		}
		return false;

	}

	/**
	 * Anchored pattern, so the whole string must be ASCII digits; "" fails because '+' needs at
	 * least one digit.
	 */
	private static boolean constainsOnlyDigits(String txt) {
		Pattern p = Pattern.compile("^[0-9]+$");
		Matcher m = p.matcher(txt);
		if (m.find()) {
			return true;
		}
		return false;

	}

	private static boolean startWithPrefixFixPhone(String txt) {
		if (txt.startsWith("01") || txt.startsWith("02")
				|| txt.startsWith("03") || txt.startsWith("04")
				|| txt.startsWith("05") || txt.startsWith("09")) {
			return true;
		}
		return false;

	}

	private static boolean startWithPrefixMobilePhone(String txt) {
		if (txt.startsWith("06") || txt.startsWith("07")) {
			return true;
		}
		return false;

	}

	/**
	 * "Jean-Luc" passes, "J3an" fails on the digit and "?!" fails on the punctuation check.
	 */
	public static boolean validName(String txt) {
		// 1. doit etre non vide
		// 2. ne doit pas contenir de chiffre
		// 3. doit contenir au moins une lettre, un espace ou un -
		if (txt == null || txt.isEmpty() || containsPonctuationCharacherElseMinus(txt)
				|| constainsDigit(txt)) {
			return false;
		}
		return true;

	}

	public static boolean validPassword(String txt) {
		// 1. doit etre non vide
		// 2. doit contenir au moins 6 caracteres
		if (txt == null || txt.isEmpty() || txt.length() < 6) {
			return false;
		}
		return true;

	}

	/**
	 * Length is not checked, so "01" passes as well as "0123456789".
	 */
	public static boolean validFixPhone(String txt) {
		// 1. doit etre non vide
		// 2. doit posseder l'un des prefixes 01,02,03,04,05,09
		// 3. ne doit contenir que des chiffres
		if (txt == null || txt.isEmpty() || !startWithPrefixFixPhone(txt)
				|| !constainsOnlyDigits(txt)) {
			return false;
		}
		return true;

	}

	public static boolean validMobilePhone(String txt) {
		// 1. doit etre non vide
		// 2. doit posseder l'un des prefixes 06,07
		// 3. ne doit contenir que des chiffres
		if (txt == null || txt.isEmpty() || !startWithPrefixMobilePhone(txt)
				|| !constainsOnlyDigits(txt)) {
			return false;
		}
		return true;

	}
	/**
	 * The country code is mapped to the same ids the int overload switches on. country must be
	 * non-null because equals is called on it. "75001" with "FR" is valid, and "1000" with "BE" or
	 * "LU" is valid.
	 */
	public static boolean validZip(String zip_code, String country) { //Test if the zip code is valid for a particular country
		if (zip_code == null || zip_code.isEmpty()) {
			return false;
		}
		
		int id = idFromCountry(country);
		switch(id) {
			case 67: //For french zip code
				if(zip_code.length() != 5 || !constainsOnlyDigits(zip_code))
					return false;
				break;
			case 132: //for luxemburgish and belgian zip code (4 digits)
			case 24:
				if(zip_code.length() != 4 || !constainsOnlyDigits(zip_code))
					return false;
				break;
			default: //if the country is not supported
				return false;
		}
		return true;
		
	}
	public static boolean validZip(String zip_code, int idCountry) { //Test if the zip code is valid for a particular country

		if (zip_code == null || zip_code.isEmpty()) {
			return false;
		}
		
		switch(idCountry) {
			case 67: //For french zip code
				if(zip_code.length() != 5 || !constainsOnlyDigits(zip_code))
					return false;
				break;
			case 132: //for luxemburgish and belgian zip code (4 digits)
			case 24:
				if(zip_code.length() != 4 || !constainsOnlyDigits(zip_code))
					return false;
				break;
			default: //if the country is not supported
				return false;
		}
		return true;
		
	}
	/**
	 * Exact, case-sensitive match; any other code, including "fr", gives 0, which validZip
	 * rejects.
	 */
	private static int idFromCountry(String country) {
		return country.equals("FR") ? 67 : (country.equals("BE") ? 24 : (country.equals("LU") ? 132 : 0));
	}

}
