/*
 * Callback interface that receives the chosen position when a selection occurs.
 */
package wellefen.dictionary;

interface SelectionListener {
    public void onSelect(final int position);
}
