package com.gp.design.widget.misc;

import com.gp.api.styles.format.MxLocaleStyle;
import com.gp.design.widget.frame.GpLabeledComponent;

import java.awt.Dimension;
import java.awt.event.ItemEvent;

import javax.swing.JComboBox;

/**
 * Holds three combo boxes for language, country and variant.
 * The boxes are filled from the locales available in the current JVM.
 *
 */
public class GpLocaleChooserPanel extends GpPanel implements
		 java.awt.event.ItemListener {

	private JComboBox cmbLang = new JComboBox();

	private JComboBox cmbCountry = new JComboBox();

	private JComboBox cmbVariant = new JComboBox();

	/**
	 * Each combo box is wrapped with a localized label, and these three wrappers are the only
	 * parts laid out by doLayout through the widgets array.
	 */
	private GpLabeledComponent cLang = new GpLabeledComponent(com.gp.MxResourceRepository
			.getLocalString("%LocaleChooser.Language", "Language:"), cmbLang);

	private GpLabeledComponent cCountry = new GpLabeledComponent(com.gp.MxResourceRepository
			.getLocalString("%LocaleChooser.Country", "Country:"), cmbCountry);

	private GpLabeledComponent cVariant = new GpLabeledComponent(com.gp.MxResourceRepository
			.getLocalString("%LocaleChooser.Variant", "Variant:"), cmbVariant);

	private javax.swing.JCheckBox useDefault = new javax.swing.JCheckBox(
			com.gp.MxResourceRepository.getLocalString(
					"%LocaleChooser.SystemLocale", "System locale"));

	/**
	 * Order here is the top-to-bottom layout order below the System locale check box.
	 */
	private final GpLabeledComponent[] widgets = { cLang, cCountry, cVariant };

	/**
	 * Loaded once per class; every list of languages, countries and variants is built from this
	 * array, so nothing outside it can appear in the boxes.
	 */
	private static final java.util.Locale[] locales = java.text.NumberFormat
			.getAvailableLocales();

	/**
	 * Constructs the locales for the application
	 */
	public GpLocaleChooserPanel() {
		cmbLang.setToolTipText(com.gp.MxResourceRepository.getToolTip(
				MxLocaleStyle.class, 
						"lang"));
		
		cmbCountry.setToolTipText(com.gp.MxResourceRepository.getToolTip(
				MxLocaleStyle.class, 
						"country"));

		cmbVariant.setToolTipText(com.gp.MxResourceRepository.getToolTip(
				MxLocaleStyle.class, 
						"variant"));
		
		add(cLang);
		add(cCountry);
		add(cVariant);
		add(useDefault);
		useDefault.setSize(useDefault.getPreferredSize());
		set(cmbLang, getAvailableLanguages(), null);
		// Listeners are attached only after the first fill, so building the panel fires no change
		// events.
		hookup();
	}

	private void hookup() {
		useDefault.addItemListener(this);
		cmbLang.addItemListener(this);
		cmbCountry.addItemListener(this);
		cmbVariant.addItemListener(this);
	}

	private void unhook() {
		useDefault.removeItemListener(this);
		cmbLang.removeItemListener(this);
		cmbCountry.removeItemListener(this);
		cmbVariant.removeItemListener(this);
	}

	private String lang;

	private String country;

	private String variant;

	/**
	 * Implements the interface method.
	 * 
	 * @param e
	 *            The event relavant to the state change.
	 * 
	 */
	public void itemStateChanged(ItemEvent e) {
		// The check box only enables or disables the boxes; the stored lang, country and variant
		// stay as they were so unchecking brings back the earlier choice.
		if (e.getSource() == useDefault) {
			cmbLang.setEnabled(!useDefault.isSelected());
			cmbCountry.setEnabled(!useDefault.isSelected());
			cmbVariant.setEnabled(!useDefault.isSelected());
			fireChangedEvent();
			return;
		}
		lang = getSelectedItem(cmbLang);
		country = getSelectedItem(cmbCountry);
		variant = getSelectedItem(cmbVariant);
		// Listeners are detached while boxes are refilled, because removeAllItems and addItem
		// would otherwise re-enter this method with half-filled boxes.
		unhook();
		if (e.getSource() == cmbLang) {
			// A language change cascades to country and variant; a country change refills only the
			// variant; a variant change only records the selection.
			refresh(cmbLang);
			updateCountry();
		} else if (e.getSource() == cmbCountry) {
			updateVariant();
		}
		hookup();
		fireChangedEvent();
	}

	/**
	 * Refills the language box and the boxes depending on it.
	 * 
	 */
	private void updateLanguage() {
		cmbLang.removeAllItems();
		set(cmbLang, getAvailableLanguages(), lang == null ? java.util.Locale
				.getDefault().getLanguage() : lang);
		updateCountry();
	}

	/**
	 * Refills the country box for the selected language.
	 */
	private void updateCountry() {
		// Reads the box instead of the lang field so the refill follows what is actually shown
		// after set() may have failed to match.
		String selectedLang = getSelectedItem(cmbLang);
		cmbCountry.removeAllItems();
		// With no language selected the country box stays empty, and updateVariant then leaves the
		// variant box empty too.
		if (selectedLang != null) {
			set(cmbCountry, getAvailableCountries(selectedLang), country);
		}
		updateVariant();
	}

	/**
	 * Updates the variant for the given language and country codes.
	 * 
	 */
	private void updateVariant() {
		String selectedLang = getSelectedItem(cmbLang);
		String selectedCountry = getSelectedItem(cmbCountry);
		cmbVariant.removeAllItems();
		if (selectedLang != null && selectedCountry != null) {
			set(cmbVariant, getAvailableVariants(selectedLang, selectedCountry),
					variant);
		}
	}

	/**
	 * Fills the given combo box and selects the item with the given code.
	 * 
	 * @param box
	 *            The combo box to fill.
	 * @param aC
	 *            The tree set set representing the locales available in the
	 *            current JVM.
	 * @param code
	 *            The code of the item to select.
	 */
	private static void set(JComboBox box, java.util.TreeSet aC, String code) {
		Item selected = null;
		// Items come from a TreeSet, so they are added sorted by description; matching on code
		// ignores case, and when no item matches the box keeps whatever selection addItem gave it.
		if (aC.size() > 0) {
			java.util.Iterator i = aC.iterator();
			while (i.hasNext()) {
				Item I = (Item) i.next();
				box.addItem(I);
				if (((code != null) && (I.getCode()
						.equalsIgnoreCase(code)))) {
					selected = I;
				}
			}
		}
		if (selected != null) {
			box.setSelectedItem(selected);
		}
	}

	/**
	 * Refreshes the given combo box.
	 * 
	 * @param aCb
	 *            The combo box.
	 */
	private void refresh(JComboBox aCb) {
		Object obj = aCb.getSelectedItem();
		// Only a plain string typed or set into the box needs resolving; an Item or an empty
		// selection is left alone.
		if (obj == null || obj instanceof Item) {
			return;
		}
		String value = obj.toString();

		if (aCb == cmbLang) {
			// The first locale whose code or display name matches, ignoring case, wins; with no
			// match the typed string stays selected as is.
			for (int i = 0; i < locales.length; i++) {
				if ((locales[i].getLanguage().equalsIgnoreCase(value))
						|| locales[i].getDisplayLanguage().equalsIgnoreCase(
								value)) {
					aCb.setSelectedItem(Item.getLanguage(locales[i]));
					aCb.repaint();
					break;
				}
			}
		}
	}

	/**
	 * Returns the selected item for the given combo box.
	 * 
	 * @param aCb
	 *            represents the combo box.
	 * 
	 * @return String The item selected
	 */
	private String getSelectedItem(JComboBox aCb) {
		Object selectedObj;
		// With no selected index this returns null, which updateCountry and updateVariant treat as
		// nothing to list.
		if (aCb.getSelectedIndex() != -1) {
			selectedObj = aCb.getSelectedItem();
			if (selectedObj instanceof Item) {
				return ((Item) selectedObj).getCode();
			} else {
				return selectedObj.toString();
			}
		} else {
			return null;
		}
	}

	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	public void doLayout() {
		final java.awt.Insets i = getInsets();
		// The labeled boxes start below the check box, which keeps its own preferred size at the
		// top-left inset.
		GpLabeledComponent.layout(widgets, i.left, i.top
				+ useDefault.getHeight(), getWidth() - i.left - i.right,
				getHeight() - i.top - i.bottom);
		useDefault.setLocation(i.left, i.top);
	}

	public Dimension getPreferredSize() {
		final java.awt.Insets i = getInsets();
		Dimension pref = GpLabeledComponent.getPreferredSize(widgets);
		pref.width += i.left + i.right;
		// The extra 2 pixels leave a gap between the check box and the first labeled box.
		pref.height += i.top + i.bottom + useDefault.getPreferredSize().height
				+ 2;
		return pref;
	}

	public Object getObject() {
		return getModelLocale();
	}

	public void setObject(Object obj) {
		setModelLocale((java.util.Locale) obj);
	}

	/**
	 * Returns the currently selected Locale from the combo boxes.
	 * 
	 * @return Locale The locale for the current selection.
	 */
	public java.util.Locale getModelLocale() {
		// Null means the system locale; setModelLocale(null) selects the check box, so the two
		// methods round-trip.
		if (useDefault.isSelected()) {
			return null;
		} else {
			return (lang == null ? null
					: (country == null ? new java.util.Locale(lang, "")
							: (variant == null ? new java.util.Locale(lang,
									country) : new java.util.Locale(lang,
									country, variant))));
		}
	}

	/**
	 * Sets the current locale to the relavant combo boxes.
	 * 
	 * @param oLocale
	 *            The locale to set.
	 */
	public void setModelLocale(java.util.Locale oLocale) {
		if (oLocale == null) {
			variant = null;
			country = null;
			lang = null;
		} else {
			lang = oLocale.getLanguage();
			country = oLocale.getCountry();
			variant = oLocale.getVariant();
		}
		useDefault.setSelected(oLocale == null);
		unhook();
		// Refills all three boxes from the stored codes with listeners detached, so setting the
		// model fires no change event.
		updateLanguage();
		hookup();
	}

	/**
	 * Returns all the available languages for the currently supported locales
	 * in the current JVM.
	 * 
	 * @return TreeSet The ordered set with the available languages.
	 */
	private static java.util.TreeSet getAvailableLanguages() {
		java.util.TreeSet aLanguages = new java.util.TreeSet();
		for (int i = 0; i < locales.length; i++) {
			aLanguages.add(Item.getLanguage(locales[i]));
		}
		return aLanguages;
	}

	/**
	 * Returns all the available countries for the given language
	 * 
	 * @param language
	 *            The string representing the language code.
	 * 
	 * @return TreeSet An ordered set with the available countries.
	 */
	private static java.util.TreeSet getAvailableCountries(String language) {
		java.util.TreeSet aCountries = new java.util.TreeSet();
		for (int i = 0; i < locales.length; i++) {
			if (language == null
					|| locales[i].getLanguage().equalsIgnoreCase(language)) {
				aCountries.add(Item.getCountry(locales[i]));
			}
		}
		return aCountries;
	}

	/**
	 * Returns all the available variants for the given country and language.
	 * 
	 * @param language
	 *            The string representing the language code.
	 * @param country
	 *            The string representing the country code
	 * 
	 * @return TreeSet An ordered set with the available variants.
	 */
	private static java.util.TreeSet getAvailableVariants(String language,
			String country) {
		java.util.TreeSet aVariants = new java.util.TreeSet();
		for (int i = 0; i < locales.length; i++) {
			if ((language == null || locales[i].getLanguage()
					.equalsIgnoreCase(language))
					&& (country == null || locales[i].getCountry()
							.equalsIgnoreCase(country))) {
				aVariants.add(Item.getVariant(locales[i]));
			}
		}
		return aVariants;
	}

	/**
	 * Returns the locale used for the display names, which is US.
	 */
	private static java.util.Locale getPreferredLocale() {
		return java.util.Locale.US;
	}

	/**
	 * Helper class for Locale items with code and description and iso values
	 * for the locales.
	 */
	private final static class Item implements Comparable {
		private final String code;

		private final String dsc;

		private final String iso;

		/**
		 * Returns the country name as an Item.
		 * 
		 * @param locale
		 *            The relavant Locale object for the application.
		 * 
		 * @return Item The country as an item.
		 */
		public static Item getCountry(java.util.Locale locale) {
			String coun = locale.getCountry();
			String dsc = locale.getDisplayCountry(getPreferredLocale());
			try {
				// getISO3Country can throw MissingResourceException; the catch keeps the plain
				// code with an empty iso value.
				String iso = locale.getISO3Country();
				// With an empty two-letter code, the first two letters of the three-letter code
				// stand in as the item code.
				return new Item((coun.length() > 0) ? coun : (iso.length() < 2 ? ""
						: iso.substring(0, 2).toUpperCase()), dsc, iso);
			} catch (java.util.MissingResourceException r) {
				return new Item(coun, dsc, new String());
			}
		}

		/**
		 * Returns the language as an Item.
		 * 
		 * @param locale
		 *            The relavant Locale object for the application.
		 * 
		 * @return Item The language as an item.
		 */
		public static Item getLanguage(java.util.Locale locale) {
			String code = locale.getLanguage();
			String dsc = locale.getDisplayLanguage(getPreferredLocale());
			try {
				String iso = locale.getISO3Language();
				return new Item((code.length() > 0) ? code : (iso.length() < 2 ? ""
						: iso.substring(0, 2).toLowerCase()), dsc, iso);
			} catch (java.util.MissingResourceException r) {
				return new Item(code, dsc, new String());
			}
		}

		/**
		 * Returns the variant as an Item.
		 * 
		 * @param locale
		 *            The relavant Locale object for the application.
		 * 
		 * @return Item The variant as an item.
		 */
		private static Item getVariant(java.util.Locale locale) {
			String var = locale.getVariant();
			String varDsc = locale.getDisplayVariant();
			return new Item(var, varDsc, "");
		}

		/**
		 * Puts the code and description as a string.
		 * 
		 * @return String The code and description as a string.
		 */
		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append(code);
			sb.append(" - ");
			sb.append(dsc);
			return sb.toString();
		}

		/**
		 * Controlled Item constructor.
		 * 
		 * @param code
		 *            The locale code for the language
		 * @param dsc
		 *            The description for the locale
		 * @param iso
		 *            The ISO of the language
		 */
		private Item(String code, String dsc, String iso) {
			this.code = code;
			this.dsc = dsc;
			this.iso = iso;
		}

		/**
		 * Returns the code for the item.
		 * 
		 * @return String The code of this item.
		 */
		public String getCode() {
			return code;
		}

		/**
		 * Returns whether the given item is equal to this item.
		 * 
		 * @param obj
		 *            The item to compare.
		 * 
		 * @return boolean true id both items are equal.
		 */
		public boolean equals(Object obj) {
			if (obj == null) {
				return false;
			}
			if (obj instanceof Item) {
				// Equality, hashing and ordering all use the description only, so two locales with
				// the same display name collapse into one item in the TreeSet.
				return key().equals(((Item) obj).key());
			} else {
				// Against a non-Item, the code is compared with that object's string, which lets a
				// plain string equal an item.
				return getCode().equals(obj.toString());
			}
		}

		/**
		 * Returns the hash code for this item.
		 * 
		 * @return int The hash code for this item.
		 */
		public int hashCode() {
			return key().hashCode();
		}

		/***************************************************************************
		 * Implementation of Comparable
		 **************************************************************************/
		public int compareTo(Object obj) {
			return key().compareTo(((Item) obj).key());
		}

		/**
		 * Returns the item description for this class.
		 * 
		 * @return String The item description for this class.
		 */
		private String key() {
			return dsc;
		}
	}
}
