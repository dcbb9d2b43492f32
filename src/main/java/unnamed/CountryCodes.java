/*
 * Builds, once at class initialisation, a fixed two-row table that pairs names with numeric code
 * strings, and hands the whole array out through getCountryTable. The static block calls
 * addCountry once per pair. addCountry writes the name into row 0 and the code into row 1 at the
 * same column, then advances a shared counter. A caller must read both rows with the same column
 * index to get a matching pair.
 */
package unnamed;

public final class CountryCodes {
	/**
	 * Row 0 holds names and row 1 holds codes. The 254 columns match the 254 addCountry calls in
	 * the static block exactly, so one more call would throw ArrayIndexOutOfBoundsException and
	 * class initialisation would fail with ExceptionInInitializerError.
	 */
	private static String countryTable[][] = new String[2][254];
	/**
	 * Next free column. It starts at 0 and ends the static block at 254, the table width, so no
	 * column is left null.
	 */
	private static int nextIndex = 0;
	
	static {
		// The first three pairs take columns 0, 1 and 2, ahead of the run that follows, which is
		// largely ordered by name; column 0, for example, reads name India and code 91.
		addCountry("91", "India");
		// Code 1 is added again for Canada, so one code can own several columns. A search by code
		// that stops at its first hit would return this column, not Canada's.
		addCountry("1", "United States");
		addCountry("44", "United Kingdom");
		addCountry("93", "Afghanistan");
		addCountry("355", "Albania");
		addCountry("213", "Algeria");
		addCountry("1684", "American Samoa");
		addCountry("376", "Andorra");
		addCountry("244", "Angola");
		addCountry("1264", "Anguilla");
		// Code 1268 is added a second time for Barbuda, another code shared by two names.
		addCountry("1268", "Antigua and Barbuda");
		addCountry("54", "Argentina");
		addCountry("374", "Armenia");
		addCountry("297", "Aruba");
		addCountry("247", "Ascension");
		addCountry("61", "Australia");
		addCountry("672", "Australian External Territories");
		addCountry("43", "Austria");
		addCountry("994", "Azerbaijan");
		addCountry("1242", "Bahamas");
		addCountry("973", "Bahrain");
		addCountry("880", "Bangladesh");
		addCountry("1246", "Barbados");
		addCountry("1268", "Barbuda");
		addCountry("375", "Belarus");
		addCountry("32", "Belgium");
		addCountry("501", "Belize");
		addCountry("229", "Benin");
		addCountry("1441", "Bermuda");
		addCountry("975", "Bhutan");
		addCountry("591", "Bolivia");
		addCountry("387", "Bosnia and Herzegovina");
		addCountry("267", "Botswana");
		addCountry("55", "Brazil");
		addCountry("246", "British Indian Ocean Territory");
		addCountry("1284", "British Virgin Islands");
		addCountry("673", "Brunei");
		addCountry("359", "Bulgaria");
		addCountry("226", "Burkina Faso");
		addCountry("257", "Burundi");
		addCountry("855", "Cambodia");
		addCountry("237", "Cameroon");
		// Shares code 1 with the United States entry at column 1.
		addCountry("1", "Canada");
		addCountry("238", "Cape Verde");
		addCountry("1345", "Cayman Islands");
		addCountry("236", "Central African Republic");
		addCountry("235", "Chad");
		// Code 64 is shared with the New Zealand entry added further down.
		addCountry("64", "Chatham Island (New Zealand)");
		addCountry("56", "Chile");
		addCountry("86", "China");
		addCountry("61", "Christmas Island");
		addCountry("61", "Cocos-Keeling Islands");
		addCountry("57", "Colombia");
		addCountry("269", "Comoros");
		addCountry("242", "Congo");
		addCountry("242", "Congo - Brazzaville");
		addCountry("243", "Congo, Dem. Rep. of (Zaire)");
		addCountry("243", "Congo - Kinshasa");
		addCountry("682", "Cook Islands");
		addCountry("506", "Costa Rica");
		addCountry("225", "Ivory Coast");
		addCountry("385", "Croatia");
		addCountry("53", "Cuba");
		// Codes are stored as plain digit strings of one to five characters, with no plus sign or
		// separators; this one has four digits.
		addCountry("5399", "Cuba (Guantanamo Bay)");
		addCountry("599", "Cura\u00c3\u00a7ao");
		addCountry("357", "Cyprus");
		addCountry("420", "Czech Republic");
		addCountry("45", "Denmark");
		addCountry("246", "Diego Garcia");
		addCountry("253", "Djibouti");
		addCountry("1767", "Dominica");
		// One name can also own several columns: Dominican Republic is added three times, with
		// codes 1809, 1829 and 1849. A lookup by name may therefore need to collect every matching
		// column.
		addCountry("1809", "Dominican Republic");
		addCountry("1829", "Dominican Republic");
		addCountry("1849", "Dominican Republic");
		addCountry("670", "East Timor");
		addCountry("56", "Easter Island");
		addCountry("593", "Ecuador");
		addCountry("20", "Egypt");
		addCountry("503", "El Salvador");
		addCountry("240", "Equatorial Guinea");
		addCountry("291", "Eritrea");
		addCountry("372", "Estonia");
		addCountry("251", "Ethiopia");
		addCountry("500", "Falkland Islands");
		addCountry("298", "Faroe Islands");
		addCountry("679", "Fiji");
		addCountry("358", "Finland");
		addCountry("33", "France");
		addCountry("596", "French Antilles");
		addCountry("594", "French Guiana");
		addCountry("689", "French Polynesia");
		addCountry("241", "Gabon");
		addCountry("220", "Gambia");
		addCountry("995", "Georgia");
		addCountry("49", "Germany");
		addCountry("233", "Ghana");
		addCountry("350", "Gibraltar");
		addCountry("30", "Greece");
		addCountry("299", "Greenland");
		addCountry("1473", "Grenada");
		addCountry("590", "Guadeloupe");
		addCountry("1671", "Guam");
		// Repeats code 5399, already used for the Cuba (Guantanamo Bay) entry.
		addCountry("5399", "Guantanamo Bay");
		addCountry("502", "Guatemala");
		addCountry("224", "Guinea");
		addCountry("245", "Guinea-Bissau");
		addCountry("592", "Guyana");
		addCountry("509", "Haiti");
		addCountry("504", "Honduras");
		addCountry("852", "Hong Kong SAR China");
		addCountry("36", "Hungary");
		addCountry("354", "Iceland");
		addCountry("62", "Indonesia");
		addCountry("98", "Iran");
		addCountry("964", "Iraq");
		addCountry("353", "Ireland");
		addCountry("972", "Israel");
		addCountry("39", "Italy");
		addCountry("1876", "Jamaica");
		addCountry("81", "Japan");
		addCountry("962", "Jordan");
		addCountry("77", "Kazakhstan");
		addCountry("254", "Kenya");
		addCountry("686", "Kiribati");
		addCountry("850", "North Korea");
		addCountry("82", "South Korea");
		addCountry("965", "Kuwait");
		addCountry("996", "Kyrgyzstan");
		addCountry("856", "Laos");
		addCountry("371", "Latvia");
		addCountry("961", "Lebanon");
		addCountry("266", "Lesotho");
		addCountry("231", "Liberia");
		addCountry("218", "Libya");
		addCountry("423", "Liechtenstein");
		addCountry("370", "Lithuania");
		addCountry("352", "Luxembourg");
		addCountry("853", "Macau SAR China");
		addCountry("389", "Macedonia");
		addCountry("261", "Madagascar");
		addCountry("265", "Malawi");
		addCountry("60", "Malaysia");
		addCountry("960", "Maldives");
		addCountry("223", "Mali");
		addCountry("356", "Malta");
		addCountry("692", "Marshall Islands");
		addCountry("596", "Martinique");
		addCountry("222", "Mauritania");
		addCountry("230", "Mauritius");
		addCountry("262", "Mayotte");
		addCountry("52", "Mexico");
		addCountry("691", "Micronesia");
		addCountry("1808", "Midway Island");
		addCountry("373", "Moldova");
		addCountry("377", "Monaco");
		addCountry("976", "Mongolia");
		addCountry("382", "Montenegro");
		addCountry("1664", "Montserrat");
		addCountry("212", "Morocco");
		addCountry("258", "Mozambique");
		addCountry("95", "Myanmar");
		addCountry("264", "Namibia");
		addCountry("674", "Nauru");
		addCountry("977", "Nepal");
		addCountry("31", "Netherlands");
		addCountry("599", "Netherlands Antilles");
		addCountry("1869", "Nevis");
		addCountry("687", "New Caledonia");
		addCountry("64", "New Zealand");
		addCountry("505", "Nicaragua");
		addCountry("227", "Niger");
		addCountry("234", "Nigeria");
		addCountry("683", "Niue");
		addCountry("672", "Norfolk Island");
		addCountry("1670", "Northern Mariana Islands");
		addCountry("47", "Norway");
		addCountry("968", "Oman");
		addCountry("92", "Pakistan");
		addCountry("680", "Palau");
		addCountry("970", "Palestinian Territory");
		addCountry("507", "Panama");
		addCountry("675", "Papua New Guinea");
		addCountry("595", "Paraguay");
		addCountry("51", "Peru");
		addCountry("63", "Philippines");
		addCountry("48", "Poland");
		addCountry("351", "Portugal");
		// Puerto Rico gets two columns, with codes 787 and 939.
		addCountry("787", "Puerto Rico");
		addCountry("939", "Puerto Rico");
		addCountry("974", "Qatar");
		addCountry("262", "R\u00c3\u00a9union");
		addCountry("40", "Romania");
		addCountry("7", "Russia");
		addCountry("250", "Rwanda");
		addCountry("590", "Saint Barth\u00c3\u00a9lemy");
		addCountry("290", "Saint Helena");
		addCountry("1869", "Saint Kitts and Nevis");
		addCountry("758", "Saint Lucia");
		addCountry("590", "Saint Martin");
		addCountry("508", "Saint Pierre and Miquelon");
		addCountry("1784", "Saint Vincent and the Grenadines");
		addCountry("685", "Samoa");
		addCountry("378", "San Marino");
		addCountry("239", "S\u00c3\u00a3o Tom\u00c3\u00a9 and Pr\u00c3\u00adncipe");
		addCountry("966", "Saudi Arabia");
		addCountry("221", "Senegal");
		addCountry("381", "Serbia");
		addCountry("248", "Seychelles");
		addCountry("232", "Sierra Leone");
		addCountry("65", "Singapore");
		addCountry("421", "Slovakia");
		addCountry("386", "Slovenia");
		addCountry("677", "Solomon Islands");
		addCountry("252", "Somalia");
		addCountry("27", "South Africa");
		addCountry("500", "South Georgia and the South Sandwich Islands");
		addCountry("34", "Spain");
		addCountry("94", "Sri Lanka");
		addCountry("249", "Sudan");
		addCountry("597", "Suriname");
		addCountry("268", "Swaziland");
		addCountry("46", "Sweden");
		addCountry("41", "Switzerland");
		addCountry("963", "Syria");
		addCountry("886", "Taiwan");
		addCountry("992", "Tajikistan");
		addCountry("255", "Tanzania");
		addCountry("66", "Thailand");
		addCountry("670", "Timor Leste");
		addCountry("228", "Togo");
		addCountry("690", "Tokelau");
		addCountry("676", "Tonga");
		addCountry("1868", "Trinidad and Tobago");
		addCountry("216", "Tunisia");
		addCountry("90", "Turkey");
		addCountry("993", "Turkmenistan");
		addCountry("1649", "Turks and Caicos Islands");
		addCountry("688", "Tuvalu");
		addCountry("256", "Uganda");
		addCountry("380", "Ukraine");
		addCountry("971", "United Arab Emirates");
		addCountry("598", "Uruguay");
		addCountry("1340", "U.S. Virgin Islands");
		addCountry("997", "Uzbekistan");
		addCountry("678", "Vanuatu");
		// The longest code in the table at five digits. Codes differ in length, so any parsing
		// must not assume a fixed width.
		addCountry("39066", "Vatican");
		addCountry("58", "Venezuela");
		addCountry("84", "Vietnam");
		addCountry("1808", "Wake Island");
		addCountry("681", "Wallis and Futuna");
		addCountry("967", "Yemen");
		addCountry("260", "Zambia");
		addCountry("255", "Zanzibar");
		// This last call fills column 253 and leaves nextIndex at 254, equal to the array width.
		addCountry("263", "Zimbabwe");
	}
	
	/**
	 * Returns the internal array itself, so anything a caller writes into it changes the table
	 * seen by every later caller.
	 */
	public static String[][] getCountryTable() {
		return countryTable;
	}
	
	/**
	 * Writes the pair into both rows at the current column, then advances the column. There is no
	 * duplicate check, so a repeated code or name simply takes a new column. It relies on
	 * nextIndex staying below 254.
	 */
	private static void addCountry(String code, String name) {
		countryTable[0][nextIndex] = name;
		countryTable[1][nextIndex] = code;
		nextIndex++;
	}
}
