/*
 * Collects a recipient address and a message for a business card, checks them against the user's
 * own addresses stored in EmailTable, and on success stores the sent card, queues a SEND_MY_BCARD
 * job and finishes the activity with RESULT_OK. The host passes the shared data list, the card ids
 * and the media through setSendData, and the click handlers built in onCreateView read those
 * fields. Cancel either hands everything back through OnButtonPressListener or just closes the
 * activity.
 */
package co.belrerix.lib.businesscard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.belrerix.lib.R;
import co.belrerix.lib.database.table.BusinessCardHandleTable;
import co.belrerix.lib.database.table.BusinessCardTable;
import co.belrerix.lib.database.table.EmailTable;
import co.belrerix.lib.database.table.PersonTable;
import co.belrerix.lib.database.table.QueueTable;
import co.belrerix.lib.entities.Email;
import co.belrerix.lib.entities.Media;
import co.belrerix.lib.entities.Person;
import co.belrerix.lib.entities.Queue;
import co.belrerix.lib.entities.support.EmailSupport;
import co.belrerix.lib.entities.support.QueueSupport;
import co.belrerix.lib.service.BCardMyService;
import co.belrerix.lib.utils.Const;
import co.belrerix.lib.utils.ContactsAutoComplete;
import co.belrerix.lib.utils.CustomTextView;
import co.belrerix.lib.utils.LogoTextView;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class BCardSendRecipientFragment extends BCardGenericFragment {
	ContactsAutoComplete email;
	EditText msg;
	String idBCard;
	/**
	 * Shared list from setSendData: index 0 holds the recipient, 1 the message, and 2 a value
	 * passed to addSentBusinessCard. More than three entries switches cancel to going back through
	 * buttonListener.
	 */
	ArrayList<String> data;
	OnButtonPressListener buttonListener;

	/**
	 * Address stored on the card itself, loaded in setSendData. When it is null, a valid recipient
	 * that is not one of the user's own addresses makes Continue do nothing.
	 */
	String emailbCard;
	String idEvent;
	Media companyLogo;
	Media userImage;
	Media bCardImage;
	int localRevision;
	String rev;
	/**
	 * When true, Continue skips storing the sent card and queueing the send, but still finishes
	 * with RESULT_OK.
	 */
	boolean forward;

	LogoTextView cancelLogo;
	CustomTextView cancelText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// getActivity() is the activity being attached, so a host that does not implement the
			// listener fails here with a clearer message.
			buttonListener = (OnButtonPressListener) getActivity();
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement onButtonPressed");
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.bcard_send_recipient, container, false);

		email = (ContactsAutoComplete) layout.findViewById(R.id.bcard_send_recipient_email);
		email.setDropDownBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.autocomplete_popup));
		msg = (EditText) layout.findViewById(R.id.bcard_send_recipient_msg);
		cancelLogo = (LogoTextView) layout.findViewById(R.id.bcard_create_cancel_indicator_logo);
		cancelText = (CustomTextView) layout.findViewById(R.id.bcard_create_cancel_indicator_title);

		RelativeLayout next = (RelativeLayout) layout.findViewById(R.id.bcard_send_recipient_continue);
		next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The typed values are written back into the shared list first so that cancel sees
				// them; data must be set and hold at least two entries by now.
				data.set(0, email.getText().toString());
				data.set(1, msg.getText().toString());

				if (data != null)
					initField();

				// validateField is true when the address is invalid, so this branch shows the
				// validator dialog naming the email field.
				if (validateField(email.getText().toString())) {
					final Dialog alert = new Dialog(getActivity(), R.style.dialogTheme);
					alert.setCanceledOnTouchOutside(false);
					alert.setContentView(R.layout.dialog_alert_bcard_validator);

					CustomTextView msg = (CustomTextView) alert.findViewById(R.id.dialog_alert_bcard_validator_text);
					// append keeps the layout's existing text and adds the field name as a bullet.
					msg.append("\n\n- " +  getString(R.string.bcard_send_recipient_email) + "\n");

					TextView ok = (TextView) alert.findViewById(R.id.dialog_alert_bcard_validator_btn_ok);
					ok.setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg0) {
							alert.dismiss();
						}
					});

					alert.show();
				}else{

					// checkEmail is true when the recipient is one of the user's own addresses;
					// that case falls to the error dialog at the end.
					if (!checkEmail(email.getText().toString())) {

						// The card's own address must exist in EmailTable before anything is sent;
						// otherwise the user is offered to add it, if the card has an address.
						if (emailbCard != null && foundEmail(emailbCard)) {
							// An address that is present but not confirmed blocks sending with a
							// warning, and nothing is stored or queued.
							if (!verifiedEmail(emailbCard)) {
								final Dialog alert = new Dialog(getActivity(), R.style.dialogTheme);
								alert.setContentView(R.layout.dialog_alert_generic);

								// Extract each values for easy manipulation
								final LogoTextView logo = (LogoTextView) alert.findViewById(R.id.dialog_alert_generic_logo);
								CustomTextView text = (CustomTextView) alert.findViewById(R.id.dialog_alert_generic_text);
								CustomTextView title = (CustomTextView) alert.findViewById(R.id.dialog_alert_generic_title);

								title.setText(R.string.dialog_warning);
								logo.setText(R.string.icon_warning);
								text.setText(R.string.bcard_sent_no_activate_email);

								final CustomTextView btnOk = (CustomTextView) alert.findViewById(R.id.dialog_alert_generic_btn_ok);
								btnOk.setOnClickListener(new View.OnClickListener() {
									public void onClick(View arg0) {
										alert.dismiss();
									}
								});

								alert.show();
							} else if ((idBCard != null) && (!idBCard.equalsIgnoreCase(""))) {
								PersonTable pt = new PersonTable();
								// The recipient is looked up by address and created when absent,
								// so the sent-card row always gets a Person.
								Person person = pt.getPerson(email.getText().toString());
								if (person == null) {
									person = new Person();
									person.setEmail(email.getText().toString());
									pt.addPerson(person, null);
								}
								// Se no Forward, insiro a bcard enviada na tabela
								try {
									if (!forward) {
										BusinessCardHandleTable bchTable = new BusinessCardHandleTable();
										// The returned root is set on the queue entry below, tying
										// the queued send to this stored row.
										String root = bchTable.addSentBusinessCard(idBCard, rev, localRevision, person, msg.getText().toString(), data.get(2), bCardImage, idEvent);

										Queue queue = new Queue();
										queue.setIdModule(idBCard);
										// localRevision becomes a string id; for example, 4 gives
										// "4".
										queue.setIdLocal(localRevision + "");

										BCardMyService ser = new BCardMyService();
										// The JSON payload carries the recipient address and the
										// message for the service call.
										queue.setCall(ser.createSendMyBCardjson(person.getEmail(), msg.getText().toString()));
										queue.setMethodName(QueueSupport.SEND_MY_BCARD);
										queue.setPriority(QueueSupport.PRIORITY_BCARD);
										queue.setRoot(root);
										QueueTable qtable = new QueueTable();
										qtable.addQueue(queue);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// RESULT_OK is set for forwards too, and also when building the
								// JSON threw and nothing was queued.
								Intent returnIntent = new Intent();
								getActivity().setResult(Activity.RESULT_OK, returnIntent);
								getActivity().finish();
								getActivity().overridePendingTransition(R.anim.right_out, R.anim.right_in);
							} else {
								getActivity().finish();
								getActivity().overridePendingTransition(R.anim.right_out, R.anim.right_in);
							}
						} else if (emailbCard != null) {
							// The card's address is not stored locally, so the user is offered to
							// add it.
							final Dialog dialog = new Dialog(getActivity(), R.style.dialogTheme);
							dialog.setCanceledOnTouchOutside(false);
							dialog.setContentView(R.layout.dialog_bcard_add_email);

							CustomTextView ok = (CustomTextView) dialog.findViewById(R.id.dialog_bcard_add_email_btn_ok);
							ok.setOnClickListener(new View.OnClickListener() {
								public void onClick(View arg0) {
									try {
										Queue queue = new Queue();
										queue.setMethodName(QueueSupport.ADD_EMAIL);
										queue.setPriority(QueueSupport.PRIORITY_BCARD);

										// The ADD_EMAIL payload holds only the card address. The
										// local Email row is created with a random UUID string, so
										// a later press takes the found-address branch.
										JSONObject call = new JSONObject().put(EmailSupport.EMAIL, emailbCard);
										queue.setCall(call.toString());
										QueueTable qtable = new QueueTable();
										qtable.addQueue(queue);

										EmailTable et = new EmailTable();
										et.addEmail(new Email(emailbCard, UUID.randomUUID().toString()));
									} catch (JSONException e) {
										e.printStackTrace();
									}
									dialog.dismiss();
								}
							});

							CustomTextView undo = (CustomTextView) dialog.findViewById(R.id.dialog_bcard_add_email_btn_undo);
							undo.setOnClickListener(new View.OnClickListener() {
								public void onClick(View arg0) {
									dialog.dismiss();
								}
							});

							dialog.show();
						}
					} else {

						final Dialog alert = new Dialog(getActivity(), R.style.dialogTheme);
						alert.setCanceledOnTouchOutside(false);
						alert.setContentView(R.layout.dialog_alert_bcard_validator);

						CustomTextView msg = (CustomTextView) alert.findViewById(R.id.dialog_alert_bcard_validator_text);
						msg.setText(getString(R.string.dialog_error_send_bcard_to_me));

						TextView ok = (TextView) alert.findViewById(R.id.dialog_alert_bcard_validator_btn_ok);
						ok.setOnClickListener(new View.OnClickListener() {
							public void onClick(View arg0) {
								alert.dismiss();
							}
						});

						alert.show();
					}
				}
			}
		});

		RelativeLayout cancel = (RelativeLayout) layout.findViewById(R.id.bcard_send_recipient_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// More than three entries means an earlier step supplied the data, so it is handed
				// back with false instead of closing the activity.
				if (data.size() > 3) {
					buttonListener.onButtonPressed(data, idBCard, rev, localRevision, idEvent, companyLogo, userImage, bCardImage, false, forward);
				} else {
					getActivity().finish();
					getActivity().overridePendingTransition(R.anim.right_out, R.anim.right_in);
				}
			}
		});

		return layout;
	}

	/**
	 * Inverted: true means the text fails Const.validateEmail.
	 */
	boolean validateField(String text) {
		return !Const.validateEmail(text);
	}

	public boolean checkEmail(String email) {
		boolean found = false;
		EmailTable emailTable = new EmailTable();

		ArrayList<Email> emails = emailTable.getEmails();
		for (int i = 0; i < emails.size(); i++) {
			if (emails.get(i).getEmail().equalsIgnoreCase(email)) {
				found = true;
			}
		}
		return found;
	}

	/**
	 * Same scan as checkEmail, here applied to the card's own address.
	 */
	public boolean foundEmail(String email) {
		boolean found = false;
		EmailTable emailTable = new EmailTable();

		ArrayList<Email> emails = emailTable.getEmails();
		for (int i = 0; i < emails.size(); i++) {
			if (emails.get(i).getEmail().equalsIgnoreCase(email))
				found = true;
		}
		return found;
	}

	/**
	 * Returns isConfirmed of the last case-insensitive match, since later matches overwrite
	 * earlier ones, and false when nothing matches. With a confirmed entry followed by an
	 * unconfirmed one for the same address, the result is false.
	 */
	public boolean verifiedEmail(String email) {
		boolean verified = false;
		EmailTable emailTable = new EmailTable();

		ArrayList<Email> emails = emailTable.getEmails();
		for (int i = 0; i < emails.size(); i++) {
			if (emails.get(i).getEmail().equalsIgnoreCase(email))
				verified = emails.get(i).isConfirmed();
		}
		return verified;
	}

	@Override
	void setSendData(ArrayList<String> data, String idBCard, String rev, int localRevision, String idEvent, Media companyLogo, Media userImage, Media bCardImage, boolean forward) {
		super.setSendData(data, idBCard, rev, localRevision, idEvent, companyLogo, userImage, bCardImage, forward);
		this.data = data;
		this.idBCard = idBCard;
		this.idEvent = idEvent;
		this.companyLogo = companyLogo;
		this.userImage = userImage;
		this.bCardImage = bCardImage;
		this.localRevision = localRevision;
		this.rev = rev;
		this.forward = forward;

		// With more than three entries the fields are refilled and cancel is relabelled as back.
		// This touches views, so onCreateView must already have run.
		if (data != null) {
			if (data.size() > 3) {
				initField();
				cancelText.setText(R.string.bcard_create_back);
				cancelLogo.setText(R.string.icon_lower);
			}
		}
		// The card's address is loaded on every call, even when data is null.
		BusinessCardTable table = new BusinessCardTable();
		emailbCard = table.getEmailBCard(idBCard);
	}

	/**
	 * Copies indices 0 and 1 into the inputs and skips null entries. On Continue it rewrites the
	 * text that was just read.
	 */
	void initField() {
		if (data.get(0) != null) {
			email.setText(data.get(0));
		}
		if (data.get(1) != null) {
			msg.setText(data.get(1));
		}
	}
}
