/*
 * Shows the view's shared dialog on the handler's thread, holding the dialog's lock across the
 * check and the show.
 */
package com.solrizo.naviapps.progorod;

class ShowDialogTask implements Runnable {
	final ProGorodView view;

	ShowDialogTask(ProGorodView view) {
		this.view = view;
	}

	@Override
	public void run() {
		synchronized (view.dialog) {
			if (!view.dialog.isShowing()) { // Работаем только если диалог закрыт
				view.dialog.show();
			}
		}
	}
}
