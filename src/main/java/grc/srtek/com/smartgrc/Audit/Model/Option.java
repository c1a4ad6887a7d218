package grc.srtek.com.smartgrc.Audit.Model;

/**
 * Element type of Question.mOptionList. Nothing in the app fills or reads that list, so this
 * class carries no values yet.
 */
public class Option {
}
