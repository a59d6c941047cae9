/*
 * Dismisses the view's shared dialog on the handler's thread, holding the dialog's lock across the
 * check and the dismiss.
 */
package com.solrizo.naviapps.progorod;

class HideDialogTask implements Runnable {
	final ProGorodView view;

	HideDialogTask(ProGorodView view) {
		this.view = view;
	}

	@Override
	public void run() {
		synchronized (view.dialog) {
			if (view.dialog.isShowing()) { // Работаем только если диалог открыт
				view.dialog.dismiss();
			}
		}
	}
}
