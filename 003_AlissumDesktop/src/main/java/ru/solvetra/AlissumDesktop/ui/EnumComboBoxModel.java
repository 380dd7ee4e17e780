/*
 * Swing combo box model backed by an array of enum constants, with a selection that is stored
 * without any check and list listeners that are never stored.
 */
package ru.solvetra.AlissumDesktop.ui;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataListener;

public class EnumComboBoxModel<T extends Enum> implements ComboBoxModel<T> {

  Object selected = null;
  T[] elements;

  public EnumComboBoxModel(Class<? extends T> clazz) {
    this.elements = clazz.getEnumConstants();
  }

  @Override
  public void setSelectedItem(Object anItem) {
    this.selected = anItem;
  }

  @Override
  public Object getSelectedItem() {
    return this.selected;
  }

  @Override
  public int getSize() {
    return elements.length;
  }

  @Override
  public T getElementAt(int index) {
    return this.elements[index];
  }

  @Override
  public void addListDataListener(ListDataListener l) {

  }

  @Override
  public void removeListDataListener(ListDataListener l) {

  }

  /**
   * Compares by identity, which holds for enums because each constant is a single instance;
   * returns -1 when the item is not in the array.
   */
  public int getIndexElement(T anItem) {
    for (int i = 0; i < elements.length; i++) {
      if (anItem == elements[i]) {
        return i;
      }
    }
    return -1;
  }

  public void setElements(T[] elements) {
    this.elements = elements;
  }
}
