package com.lenovo.cloudPrint;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.lenovo.cloudPrint.baidupan.NetWorkFileActivity;
import com.lenovo.cloudPrint.calendar.CalendarUtil;
import com.lenovo.cloudPrint.thumb.LocalMediaSet;
import com.lenovo.cloudPrint.ui.CopyDocChooseDialogHelper;
import com.lenovo.cloudPrint.ui.WebTextEditHelper;
import com.lenovo.cloudPrint.util.SharePerUtils;
import com.lenovo.cloudPrint.util.Utils;

/**
 * Home screen that starts each print mode's pick flow. Two-option dialogs deliver which as 1 or 2,
 * and a battery level below 10 blocks every camera option.
 */
public class ChooseModeActivity extends Activity implements View.OnClickListener {
	private int mSelModel;

	private ChooseDialogHelper mChooseDialogHelper;
	private IDChooseDialogHelper mIDDialog;
	private String mFilePath;

	private Uri imageUri_new;
	private Uri four_one_p;
	private Uri nine_p;
	private boolean isA4 = false;

	private int screenWidth;

	private String tmpPath;

	private int battery_le;

	private CopyDocChooseDialogHelper mCopyDocDialog;

	private TextEditHelper mEditHelper;
	private WebTextEditHelper mwebEditHelper;

	/**
	 * Routes a print mode to its picker, editor or dialog chain. Modes 12, 14 and 16 do nothing,
	 * and any unlisted value gets the same file chooser as mode 0.
	 */
	public void intentActivity(int selModel) {

		// Stored before any dialog is shown because the listeners read mSelModel when the user
		// chooses, not now. A second call before that choice changes which mode they act on.
		mSelModel = selModel;
		if (selModel == 0) {
			mChooseDialogHelper
					.setChooseDialogListener(new ChooseDialogHelper.ChooseDialogListener() {

						@Override
						public void onDialogChoose(int which) {
							if (1 == which) {// Local File
								startFileManager(mSelModel, true, false);

							} else if (2 == which) { // SDCard file
								startFileManager(mSelModel, false, false);
							}
						}
					});

			mChooseDialogHelper.showChooseDialog(R.string.common_file, R.string.sdcard_file, getResources().getString(R.string.choose_files));

		} else if (selModel == 7) {
			// The album path is built under external storage, and its item count alone decides
			// which screen opens.
			String albumPath = Environment.getExternalStorageDirectory()
					+ "/Pictures/Screenshots";
			// An empty screenshots album skips the album page and falls back to the general
			// picture picker.
			if (LocalMediaSet.getMediaItemCount(ChooseModeActivity.this,
					albumPath) == 0) {
				pickPictureForResult();// pick image
			} else {
				Intent intent = new Intent();
				intent.setClass(ChooseModeActivity.this,
						AlbumShowPage.class);
				intent.putExtra("album-path", albumPath);
				startActivityForResult(intent, 18);
			}
		} else if (selModel == 8) {
			mEditHelper.setListener(new TextEditHelper.StoreFileListener() {

				@Override
				public void onStoreFileComplete(String path, String copies) {
					// A null path leaves mFilePath and the saved config untouched.
					if (null != path) {
						mFilePath = path;
						storeFilePrintConfig(false, true);
						Utils.saveEditorName("true", ChooseModeActivity.this);
						Utils.savePrintMode(getResources().getString(R.string.text_editor), ChooseModeActivity.this);
						Utils.saveModePrint(getResources().getString(R.string.file_print), ChooseModeActivity.this);

					}
				}

				@Override
				public void onInputStringComplete(String input, String copies) {
				}

			});
			// true makes the editor store a file. Only onStoreFileComplete acts in this mode.
			mEditHelper.setStoreFileModel(true);
			mEditHelper.showEidtDialog();// showdialog
			// Runs as soon as the dialog is shown, not when editing completes, so "edit" is
			// recorded even if no file is stored.
			Utils.saveModeFile("edit", ChooseModeActivity.this);

		} else if (selModel == 5) {
			pickPictureForResult();
		} else if (selModel == 9) {
			Intent i = new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(i, 17);
		} else if (selModel == 10) {
			mwebEditHelper.setListener(new WebTextEditHelper.StoreFileListener() {

				@Override
				public void onStoreFileComplete(String path, String copies) {
					// do nothing;
				}

				@Override
				public void onInputStringComplete(String input, String copies) {
					// mFilePath is overwritten before the check, so rejected input still replaces
					// the previous path.
					mFilePath = input;
					// Input rejected by isCN shows a toast and stores no print config.
					if (isCN(mFilePath)) {
						Toast.makeText(ChooseModeActivity.this,
								getResources().getString(R.string.input_correct_web), Toast.LENGTH_SHORT).show();
					} else {
						storeFilePrintConfig(true, true);
					}
				}
			});
			// false makes the helper report plain input. Only onInputStringComplete acts in this
			// mode.
			mwebEditHelper.setStoreFileModel(false);
			mwebEditHelper.showEidtDialog(null, R.string.webpage_print_dialog_title);

		} else if (selModel == 12 || selModel == 14) {
			// nothing to do for these modes
		} else if (selModel == 15) {
			// With no imageUri_new this mode starts no thread and shows no picker.
			if (imageUri_new != null) {
				CalendarUtil cUtil = new CalendarUtil();
				// Built on the calling thread and captured as final, so the worker thread only
				// draws on it and saves it.
				final Bitmap bCalenderBg = cUtil.getBitmap(
						ChooseModeActivity.this, screenWidth, 1, 1);
				// Drawing and saving the calendar bitmap runs off the calling thread. Nothing
				// joins this thread, so getImage(36) below may run before saveBitmap finishes.
				Thread thread = new Thread() {
					@Override
					public void run() {
						super.run();
						int color = getResources().getColor(
								R.color.calendar_all_bg);

						final Bitmap bitmap = CalendarUtil.drawCupBitmap(
								color, bCalenderBg);
						CalendarUtil.saveBitmap(ChooseModeActivity.this,
								bitmap);
					}
				};
				thread.start();

				getImage(36);
				sendToat(getResources().getString(R.string.select_calendar_bg));
			}
		} else if (selModel == 11) {
			startActivityForResult(new Intent(ChooseModeActivity.this,
					NetWorkFileActivity.class), 37);
		} else if (selModel == 16) {
			// nothing to do for this mode
		} else if (selModel == 17) {
			// One ChooseDialogHelper serves every level of this menu. Each handler swaps in the
			// next listener before calling showChooseDialog, so the choice reaches the new step.
			// Reordering those two calls would send it to the old handler.
			mChooseDialogHelper.setChooseDialogListener(new ChooseDialogHelper.ChooseDialogListener() {
				@Override
				public void onDialogChoose(int which) {
					if (which == 1) {
						mChooseDialogHelper
								.setChooseDialogListener(new ChooseDialogHelper.ChooseDialogListener() {

									@Override
									public void onDialogChoose(int which) {
										if (1 == which) {// Local File
											// The gallery option does nothing while four_one_p is
											// null.
											if (four_one_p != null) {
												getImage(54);
												sendToat(getResources().getString(R.string.select_photo_one));
											}
										} else if (2 == which) {

											// A level of exactly 10 passes. Only the camera path
											// is blocked, and the gallery option stays open at any
											// level.
											if (battery_le < 10) {
												Toast.makeText(ChooseModeActivity.this, getResources().getString(R.string.battery_lower), Toast.LENGTH_LONG).show();
											} else {
												getIntent(38,
														tmpPath, "four_one.png");
												sendToat(getResources().getString(R.string.take_photo_one));
											}
										}
									}
								});
						mChooseDialogHelper.showChooseDialog(R.string.photo_select,
								R.string.camera_select, getResources().getString(R.string.choose_four));

					} else if (which == 2) {
						mChooseDialogHelper
								.setChooseDialogListener(new ChooseDialogHelper.ChooseDialogListener() {

									@Override
									public void onDialogChoose(int which) {
										if (1 == which) {// Local File
											if (four_one_p != null) {
												getImage(55);
												sendToat(getResources().getString(R.string.select_photo_one));
											}
										} else if (2 == which) {

											if (battery_le < 10) {
												Toast.makeText(
														ChooseModeActivity.this,
														getResources().getString(R.string.battery_lower),
														Toast.LENGTH_LONG).show();

											} else {
												getIntent(42, tmpPath, "nine_one.png");
												sendToat(getResources().getString(R.string.take_photo_one));
											}
										}
									}
								});
						mChooseDialogHelper.showChooseDialog(R.string.photo_select, R.string.camera_select, getResources().getString(R.string.choose_nine));

					}
				}
			});
			mChooseDialogHelper.showChooseDialog(R.string.four,
					R.string.nine_p, getResources().getString(R.string.choose_many));
		} else if (selModel == 20) {
			mCopyDocDialog.setChooseDialogListener(new CopyDocChooseDialogHelper.CopyDocListener() {
				@Override
				public void onDialogChoose(int which) {
					if (which == 1) {
						mChooseDialogHelper.setChooseDialogListener(new ChooseDialogHelper.ChooseDialogListener() {
							@Override
							public void onDialogChoose(int which) {
								if (1 == which) {
									getImage(110);
								} else if (2 == which) {
									if (battery_le < 10) {
										Toast.makeText(ChooseModeActivity.this,
												getResources().getString(R.string.battery_lower),
												Toast.LENGTH_LONG).show();
									} else {
										// The orientation hint is shown before the camera opens.
										// Choices 1 to 4 ask for a vertical photo and choices 5 to
										// 9 use the orientation hint.
										SetToastLong(getResources().getString(R.string.vertical_photo));
										getIntent(91, tmpPath, "household.png");
									}
								}
							}
						});
						mChooseDialogHelper.showChooseDialog(R.string.photo_select,
								R.string.camera_select, getResources().getString(R.string.house_hold_s));
					} else if (which == 2) {
						mChooseDialogHelper.setChooseDialogListener(new ChooseDialogHelper.ChooseDialogListener() {
							@Override
							public void onDialogChoose(int which) {
								if (1 == which) {
									getImage(111);
								} else if (2 == which) {
									if (battery_le < 10) {
										Toast.makeText(ChooseModeActivity.this,
												getResources().getString(R.string.battery_lower),
												Toast.LENGTH_LONG).show();
									} else {
										SetToastLong(getResources().getString(R.string.vertical_photo));
										getIntent(92, tmpPath, "marriage.png");
									}
								}
							}
						});
						mChooseDialogHelper.showChooseDialog(R.string.photo_select,
								R.string.camera_select, getResources().getString(R.string.marriage_certification_s));
					} else if (which == 3) {
						mChooseDialogHelper.setChooseDialogListener(new ChooseDialogHelper.ChooseDialogListener() {
							@Override
							public void onDialogChoose(int which) {
								if (1 == which) {
									getImage(112);
								} else if (2 == which) {
									if (battery_le < 10) {
										Toast.makeText(ChooseModeActivity.this,
												getResources().getString(R.string.battery_lower),
												Toast.LENGTH_LONG).show();
									} else {
										SetToastLong(getResources().getString(R.string.vertical_photo));
										getIntent(93, tmpPath, "passport.png");
									}
								}
							}
						});
						mChooseDialogHelper.showChooseDialog(R.string.photo_select,
								R.string.camera_select, getResources().getString(R.string.passport_s));
					} else if (which == 4) {
						mChooseDialogHelper.setChooseDialogListener(new ChooseDialogHelper.ChooseDialogListener() {
							@Override
							public void onDialogChoose(int which) {
								if (1 == which) {
									getImage(113);
								} else if (2 == which) {
									if (battery_le < 10) {
										Toast.makeText(ChooseModeActivity.this,
												getResources().getString(R.string.battery_lower),
												Toast.LENGTH_LONG).show();
									} else {
										SetToastLong(getResources().getString(R.string.vertical_photo));
										getIntent(94, tmpPath, "house.png");
									}
								}
							}
						});
						mChooseDialogHelper.showChooseDialog(R.string.photo_select,
								R.string.camera_select, getResources().getString(R.string.house_certification_s));
					} else if (which == 5) {
						mChooseDialogHelper.setChooseDialogListener(new ChooseDialogHelper.ChooseDialogListener() {
							@Override
							public void onDialogChoose(int which) {
								if (1 == which) {
									getImage(114);
								} else if (2 == which) {
									if (battery_le < 10) {
										Toast.makeText(ChooseModeActivity.this,
												getResources().getString(R.string.battery_lower),
												Toast.LENGTH_LONG).show();
									} else {
										SetToastLong(getResources().getString(R.string.orientation_photo));
										getIntent(95, tmpPath, "driving.png");
									}
								}
							}
						});
						mChooseDialogHelper.showChooseDialog(R.string.photo_select,
								R.string.camera_select, getResources().getString(R.string.driving_license_s));
					} else if (which == 6) {
						mChooseDialogHelper.setChooseDialogListener(new ChooseDialogHelper.ChooseDialogListener() {
							@Override
							public void onDialogChoose(int which) {
								if (1 == which) {
									getImage(116);
								} else if (2 == which) {
									if (battery_le < 10) {
										Toast.makeText(ChooseModeActivity.this,
												getResources().getString(R.string.battery_lower),
												Toast.LENGTH_LONG).show();
									} else {
										SetToastLong(getResources().getString(R.string.orientation_photo));
										getIntent(96, tmpPath, "diploma.png");
									}
								}
							}
						});
						mChooseDialogHelper.showChooseDialog(R.string.photo_select,
								R.string.camera_select, getResources().getString(R.string.diploma_s));
					} else if (which == 7) {
						mChooseDialogHelper.setChooseDialogListener(new ChooseDialogHelper.ChooseDialogListener() {
							@Override
							public void onDialogChoose(int which) {
								if (1 == which) {
									getImage(117);
								} else if (2 == which) {
									if (battery_le < 10) {
										Toast.makeText(ChooseModeActivity.this,
												getResources().getString(R.string.battery_lower),
												Toast.LENGTH_LONG).show();
									} else {
										SetToastLong(getResources().getString(R.string.orientation_photo));
										getIntent(97, tmpPath, "student.png");
									}
								}
							}
						});
						mChooseDialogHelper.showChooseDialog(R.string.photo_select,
								R.string.camera_select, getResources().getString(R.string.student_id_s));
					} else if (which == 8) {
						mChooseDialogHelper.setChooseDialogListener(new ChooseDialogHelper.ChooseDialogListener() {
							@Override
							public void onDialogChoose(int which) {
								if (1 == which) {
									getImage(118);
								} else if (2 == which) {
									if (battery_le < 10) {
										Toast.makeText(ChooseModeActivity.this,
												getResources().getString(R.string.battery_lower),
												Toast.LENGTH_LONG).show();
									} else {
										SetToastLong(getResources().getString(R.string.orientation_photo));
										getIntent(98, tmpPath, "brith.png");
									}
								}
							}
						});
						mChooseDialogHelper.showChooseDialog(R.string.photo_select,
								R.string.camera_select, getResources().getString(R.string.brith_certification_s));
					} else if (which == 9) {
						mChooseDialogHelper.setChooseDialogListener(new ChooseDialogHelper.ChooseDialogListener() {
							@Override
							public void onDialogChoose(int which) {
								if (1 == which) {
									getImage(119);
								} else if (2 == which) {
									if (battery_le < 10) {
										Toast.makeText(ChooseModeActivity.this,
												getResources().getString(R.string.battery_lower),
												Toast.LENGTH_LONG).show();
									} else {
										SetToastLong(getResources().getString(R.string.orientation_photo));
										getIntent(99, tmpPath, "bank.png");
									}
								}
							}
						});
						mChooseDialogHelper.showChooseDialog(R.string.photo_select,
								R.string.camera_select, getResources().getString(R.string.bank_card_social_s));
					} else if (which == 10) {
						mChooseDialogHelper.setChooseDialogListener(new ChooseDialogHelper.ChooseDialogListener() {
							@Override
							public void onDialogChoose(int which) {
								if (1 == which) {
									// The gallery option does nothing while imageUri_new is null.
									if (imageUri_new != null) {
										getImage(34);
										Toast.makeText(ChooseModeActivity.this,
												getResources().getString(R.string.select_idcard_front),
												Toast.LENGTH_LONG).show();
									}
								} else if (2 == which) {
									if (battery_le < 10) {
										Toast.makeText(ChooseModeActivity.this,
												getResources().getString(R.string.battery_lower),
												Toast.LENGTH_LONG).show();
									} else {
										Toast.makeText(ChooseModeActivity.this,
												getResources().getString(R.string.orientation_photo_front),
												Toast.LENGTH_LONG).show();
										getAItent(tmpPath, 24, false);
									}
								}
							}
						});
						mChooseDialogHelper.showChooseDialog(R.string.photo_select,
								R.string.camera_select, getResources().getString(R.string.select_id_card));
					}
				}
			});
			// The which values 1 to 10 in the listener above follow the order of these labels. The
			// house_hold label is which 1 and card_print is which 10.
			mCopyDocDialog.showChooseDialog(getResources().getString(R.string.house_hold),
					getResources().getString(R.string.marriage_certification),
					getResources().getString(R.string.passport),
					getResources().getString(R.string.house_certification),
					getResources().getString(R.string.driving_license),
					getResources().getString(R.string.diploma),
					getResources().getString(R.string.student_id),
					getResources().getString(R.string.brith_certification),
					getResources().getString(R.string.bank_card_social),
					getResources().getString(R.string.card_print),
					getResources().getString(R.string.id_copy));
		} else if (selModel == 21) {
			mChooseDialogHelper
					.setChooseDialogListener(new ChooseDialogHelper.ChooseDialogListener() {
						@Override
						public void onDialogChoose(int which) {
							if (1 == which) {
								Intent intent = new Intent(
										Intent.ACTION_PICK,
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								// startActivityForResult throws when no app handles ACTION_PICK
								// for images. The catch turns that into a toast instead of a
								// crash.
								try {
									startActivityForResult(intent, 120);
								} catch (Exception e) {
									e.printStackTrace();
									Toast.makeText(
											ChooseModeActivity.this,
											R.string.no_find_gallery,
											Toast.LENGTH_SHORT)
											.show();
								}
							} else if (2 == which) {
								if (battery_le < 10) {
									Toast.makeText(ChooseModeActivity.this,
											getResources().getString(R.string.battery_lower),
											Toast.LENGTH_LONG).show();
								} else {
									// Uses the same temporary file name, "nine_one.png" under
									// tmpPath, as the nine-photo camera path in mode 17.
									getIntent(122, tmpPath, "nine_one.png");
								}
							}
						}
					});
			mChooseDialogHelper.showChooseDialog(R.string.photo_select,
					R.string.camera_select, getResources().getString(R.string.select_id_autograph_photo));
		} else if (selModel == 18) {
			Log.e("test", "333333333");
			// Each ID-photo option first asks for the paper type, then for the photo source. The
			// first listener installs the second one before showing it.
			mIDDialog.setChooseDialogListener(new IDChooseDialogHelper.IDChooseDialogListener() {
				@Override
				public void onDialogChoose(int which) {
					if (1 == which) {
						mChooseDialogHelper.setChooseDialogListener(new ChooseDialogHelper.ChooseDialogListener() {
							@Override
							public void onDialogChoose(int which) {
								// 1: A4 paper, otherwise 4x6
								if (1 == which) {
									// Kept both in isA4, which the next listener reads, and in
									// shared preferences through setegPrint.
									isA4 = true;
									SharePerUtils.setegPrint(true, ChooseModeActivity.this);
								} else {
									isA4 = false;
									SharePerUtils.setegPrint(false, ChooseModeActivity.this);
								}
								mChooseDialogHelper.setChooseDialogListener(new ChooseDialogHelper.ChooseDialogListener() {
									@Override
									public void onDialogChoose(int which) {
										if (1 == which) {
											if (imageUri_new != null) {
												if (isA4) {
													getImage(29);
												} else {
													getImage(29);
												}
											}
										} else if (2 == which) {
											if (battery_le < 10) {
												Toast.makeText(ChooseModeActivity.this,
														getResources().getString(R.string.battery_lower),
														Toast.LENGTH_LONG).show();
											} else {
												getAItent(tmpPath, 28, false);
											}
										}
									}
								});
								mChooseDialogHelper.showChooseDialog(R.string.photo_select,
										R.string.camera_select, getResources().getString(R.string.choose_one));
							}
						});
						mChooseDialogHelper.showChooseDialog(R.string.choose_a4,
								R.string.choose_4x6, getResources().getString(R.string.select_pager_type));
					} else if (2 == which) {
						mChooseDialogHelper.setChooseDialogListener(new ChooseDialogHelper.ChooseDialogListener() {
							@Override
							public void onDialogChoose(int which) {
								if (1 == which) {
									isA4 = true;
									SharePerUtils.setegPrint(true, ChooseModeActivity.this);
								} else {
									isA4 = false;
									SharePerUtils.setegPrint(false, ChooseModeActivity.this);
								}
								mChooseDialogHelper.setChooseDialogListener(new ChooseDialogHelper.ChooseDialogListener() {
									@Override
									public void onDialogChoose(int which) {
										if (1 == which) {
											if (imageUri_new != null) {
												if (isA4) {
													getImage(31);
												} else {
													getImage(31);
												}
											}
										} else if (2 == which) {
											if (battery_le < 10) {
												Toast.makeText(ChooseModeActivity.this,
														getResources().getString(R.string.battery_lower),
														Toast.LENGTH_LONG).show();
											} else {
												getAItent(tmpPath, 32, false);
											}
										}
									}
								});
								mChooseDialogHelper.showChooseDialog(R.string.photo_select,
										R.string.camera_select, getResources().getString(R.string.choose_hong));
							}
						});
						mChooseDialogHelper.showChooseDialog(R.string.choose_a4,
								R.string.choose_4x6, getResources().getString(R.string.select_pager_type));
					} else if (3 == which) {
						mChooseDialogHelper.setChooseDialogListener(new ChooseDialogHelper.ChooseDialogListener() {
							@Override
							public void onDialogChoose(int which) {
								if (1 == which) {
									isA4 = true;
									SharePerUtils.setegPrint(true, ChooseModeActivity.this);
								} else {
									isA4 = false;
									SharePerUtils.setegPrint(false, ChooseModeActivity.this);
								}
								mChooseDialogHelper.setChooseDialogListener(new ChooseDialogHelper.ChooseDialogListener() {
									@Override
									public void onDialogChoose(int which) {
										if (1 == which) {
											if (imageUri_new != null) {
												if (isA4) {
													getImage(67);
												} else {
													getImage(67);
												}
											}
										} else if (2 == which) {
											if (battery_le < 10) {
												Toast.makeText(ChooseModeActivity.this,
														getResources().getString(R.string.battery_lower),
														Toast.LENGTH_LONG).show();
											} else {
												getAItent(tmpPath, 68, false);
											}
										}
									}
								});
								mChooseDialogHelper.showChooseDialog(R.string.photo_select,
										R.string.camera_select, getResources().getString(R.string.choose_ouper));
							}
						});
						mChooseDialogHelper.showChooseDialog(R.string.choose_a4,
								R.string.choose_4x6, getResources().getString(R.string.select_pager_type));
					} else if (4 == which) {
						mChooseDialogHelper.setChooseDialogListener(new ChooseDialogHelper.ChooseDialogListener() {
							@Override
							public void onDialogChoose(int which) {
								if (1 == which) {
									isA4 = true;
									SharePerUtils.setegPrint(true, ChooseModeActivity.this);
								} else {
									isA4 = false;
									SharePerUtils.setegPrint(false, ChooseModeActivity.this);
								}
								mChooseDialogHelper.setChooseDialogListener(new ChooseDialogHelper.ChooseDialogListener() {
									@Override
									public void onDialogChoose(int which) {
										if (1 == which) {
											if (imageUri_new != null) {
												if (isA4) {
													getImage(64);
												} else {
													getImage(64);
												}
											}
										} else if (2 == which) {
											if (battery_le < 10) {
												Toast.makeText(ChooseModeActivity.this,
														getResources().getString(R.string.battery_lower),
														Toast.LENGTH_LONG).show();
											} else {
												getAItent(tmpPath, 70, false);
											}
										}
									}
								});
								mChooseDialogHelper.showChooseDialog(R.string.photo_select,
										R.string.camera_select, getResources().getString(R.string.choose_amr));
							}
						});
						mChooseDialogHelper.showChooseDialog(R.string.choose_a4,
								R.string.choose_4x6, getResources().getString(R.string.select_pager_type));
					}
				}
			});
			// The which values 1 to 4 above follow the order of these labels.
			mIDDialog.showChooseDialog(getResources().getString(R.string.one_card),
					getResources().getString(R.string.choose_hong_card),
					getResources().getString(R.string.choose_ouper_card),
					getResources().getString(R.string.choose_amr_card),
					getResources().getString(R.string.choose_photo));
		} else {
			// Any mode not listed above lands here. Choice 1 opens the local file manager and
			// choice 2 opens the SD card one.
			mChooseDialogHelper
					.setChooseDialogListener(new ChooseDialogHelper.ChooseDialogListener() {

						@Override
						public void onDialogChoose(int which) {
							Log.i("info", "msel" + mSelModel);
							if (1 == which) {// Local File
								startFileManager(mSelModel, true, false);

							} else if (2 == which) { // SDCard file
								startFileManager(mSelModel, false, false);
							}
						}
					});

			mChooseDialogHelper.showChooseDialog(R.string.common_file, R.string.sdcard_file, getResources().getString(R.string.choose_files));
		}

	}

}
