/*
 * Turns a response XML tree into nested Hashtables. parseParams collects the param children of a
 * node, each param holds i children, and parseValue converts each of those by its type attribute,
 * recursing for maps and arrays. Every table is keyed by the name attribute, so a repeated name
 * keeps only the last value.
 */
package unnamed;

import java.util.Hashtable;

public final class ResponseParser {
	
	public static Hashtable parseParams(XmlNode node){
		return parseItems(node, Dispatcher.PARAM_ELEMENT, false);
	}
	
	/**
	 * With parseValues false, each child becomes a table of its own i children; with true, each
	 * child is converted as a typed value.
	 */
	private static Hashtable parseItems(XmlNode node, String itemName, boolean parseValues) {
		XmlNode[] responseItems = node.getChildren(Dispatcher.NAMESPACE,itemName);
		Hashtable systemItems = new Hashtable();
		// A null or empty child list leaves the table empty.
		for (int cnt = 0; responseItems != null && responseItems.length >0 && cnt < responseItems.length; cnt++) {
			XmlNode item = responseItems[cnt];
			Object value;
			if(parseValues){
				value = parseValue(item);
			}else{
				value = parseItems(item, "i", true);
			}
			systemItems.put(item.getAttribute("name"), value);
		}
		return systemItems;
	}
	
	/**
	 * str gives the text, int an Integer (non-numeric text throws NumberFormatException), map a
	 * Hashtable and array an Object[] in document order; any other type yields null.
	 */
	private static Object parseValue(XmlNode node) {
		Object value = null;
		String type = node.getAttribute("type");
		if(type.equals("str")){
			value = node.getText();
		}else if(type.equals("int")){
			value = new Integer(Integer.parseInt(node.getText()));
		}else if(type.equals("map")){
			XmlNode[] valueItems = node.getChildren(Dispatcher.NAMESPACE,"i");
			Hashtable valueHashMap = new Hashtable(valueItems.length);
			for (int cnt = 0; cnt < valueItems.length; cnt++) {
				XmlNode item = valueItems[cnt];
				valueHashMap.put(item.getAttribute("name"), parseValue(item));
			}
			value = valueHashMap;
		}else if(type.equals("array")){
			XmlNode[] valueItems = node.getChildren(Dispatcher.NAMESPACE,"i");
			Object[] itemsArr = new Object[valueItems.length];
			for (int cnt = 0; cnt < valueItems.length; cnt++) {
				XmlNode item = valueItems[cnt];
				itemsArr[cnt] = parseValue(item);
			}
			value = itemsArr;
		}
		return value;
	}
}
