/*
 * Collects a product item's details and up to four photos, then posts them as one JSON request to
 * the shop server. The host first calls setUserInfo, and onActivityCreated then binds the form,
 * builds the item code and wires the listeners. Focusing the category field opens a dialog whose
 * list is loaded on a worker thread and filled on the main thread through handler1. Tapping an
 * image slot opens the gallery, and onActivityResult decodes, scales and rotates the chosen
 * picture into that slot. The register button validates the form and starts an upload thread,
 * which reports the server's answer through handler2 to checkInsertResult.
 */
package com.torlabex.mangonote;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Reg_ItemAdd_activity extends Fragment {
	
	/**
	 * Shop and user context supplied by setUserInfo; mShopcode, mShopname, mShopimage, mDomecode
	 * and mDomename are copied into the upload JSON, and the rest are passed back when returning
	 * to Reg_BonsaManager_activity.
	 */
	public String mUserid, mShopcode, mShopname, mPhone, mHp, mUsername, mShopimage, mDomecode, mDomename ;
	/**
	 * Must run before the fragment's view is created, because onActivityCreated reads mDomename
	 * into the form and mShopcode into the item code; if it is skipped, those values are null.
	 */
	public void setUserInfo(String userid, String username, String shopcode, String shopname, String phone, String hp, String shopimage,String domecode, String domename) {
	    this.mUserid = userid;
	    this.mUsername = username;
	    this.mShopcode = shopcode;
	    this.mShopname = shopname;
	    this.mPhone = phone;
	    this.mHp = hp;
	    this.mShopimage = shopimage;
	    this.mDomecode = domecode;
	    this.mDomename = domename;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating with a null parent means the root's layout_* attributes are not applied
		// against the container.
		return inflater.inflate( R.layout.reg_item_add_activity, null);
	}
	
	String serverPathImage;
	String serverPath = Server.url("http://shop-server.example/service/images/itemimages/");
	private static final String TAG = "TestImageCropActivity";
	
	
	
	/*======카테고리 리스뷰 객체=========*/
	ListView catelistView;
	ArrayAdapter<String> adapter;
	/**
	 * Number of categories in the last server reply; handler1 reads exactly this many entries from
	 * jsonArray.
	 */
	int catecount = 0;
	
	/*==== 전송 =====*/
	public String MakeItemCode, dateItemCode, mItemimagename1, mItemimagename2, mItemimagename3, mItemimagename4;
	/**
	 * Decoded and rotated photos for the four slots; the upload thread recompresses these bitmaps
	 * to JPEG, so it never sends the original file bytes.
	 */
	public Bitmap  ItemImage1bitmap, ItemImage2bitmap, ItemImage3bitmap,ItemImage4bitmap;
	
	//카메라 사용시 필요한 모든것......//
	static int REQUEST_IMAGE1_PICTURE = 0x01;
	/**
	 * Each image slot has a camera code and an album code; onActivityResult picks the slot and the
	 * file source from these values.
	 */
	static int REQUEST_IMAGE1_PHOTO_ALBUM = 0x02;
	static int REQUEST_IMAGE2_PICTURE = 0x03;
	static int REQUEST_IMAGE2_PHOTO_ALBUM = 0x04;
	static int REQUEST_IMAGE3_PICTURE = 0x05;
	static int REQUEST_IMAGE3_PHOTO_ALBUM = 0x06;
	static int REQUEST_IMAGE4_PICTURE = 0x07;
	static int REQUEST_IMAGE4_PHOTO_ALBUM = 0x08;
	
	static int CROP_FROM_CAMERA2 = 10;
	static String SAMPLEIMG="photo.jpg";
	/**
	 * Fixed file names under the external storage root that the camera branches of
	 * onActivityResult decode for slots 1 to 4.
	 */
	static String takePicfilename1 ="temp1.jpg";
	static String takePicfilename2 ="temp2.jpg";
	static String takePicfilename3 ="temp3.jpg";
	static String takePicfilename4 ="temp4.jpg";
	private Uri mImageCaptureUri;
	
	
	public String result, result2;
	public String msg;
	JSONArray jsonArray;
	ProgressDialog progressDialog;
	ProgressDialog progressDialog2;
	Dialog CategoryDialog, image1Dialog;
	
	Button mBtLeft, mBtreg;
	ImageView IV1, IV2, IV3, IV4;
	EditText ETdomename, ETcategory, ETitemname, ETitemsize, ETitemcolor, ETdomeprice, ETsomeprice, ETdetail;
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	    Log.i("망고노트 ", "onCreate 함수 호출됨  OK!!"); 
	    // Views are looked up here rather than in onCreateView because getView() only returns the
	    // inflated layout after onCreateView has returned.
	    mBtLeft = (Button) getView().findViewById(R.id.btLeft); 
	    mBtreg = (Button) getView().findViewById(R.id.bt_itemreg); 
	    ETdomename =(EditText) getView().findViewById(R.id.domename); 
	    ETcategory = (EditText) getView().findViewById(R.id.category);
	    ETitemname = (EditText) getView().findViewById(R.id.itemname);
	    ETitemsize = (EditText) getView().findViewById(R.id.itemsize);
	    ETitemcolor = (EditText) getView().findViewById(R.id.itemcolor);
	    ETdomeprice = (EditText) getView().findViewById(R.id.domeprice);
	    ETsomeprice = (EditText) getView().findViewById(R.id.someprice);
	    ETdetail = (EditText) getView().findViewById(R.id.itemdetail);
	    IV1 = (ImageView) getView().findViewById(R.id.image1);
	    IV2 = (ImageView) getView().findViewById(R.id.image2);
	    IV3 = (ImageView) getView().findViewById(R.id.image3);
	    IV4 = (ImageView) getView().findViewById(R.id.image4);
	    
	    
	    // Pre-fills the wholesaler name from setUserInfo, so the first check in checkInput passes
	    // whenever that value is non-empty.
	    ETdomename.setText(mDomename); 
	    
	    // Item code is "I", then a 14-digit local timestamp, then the shop code; it is built once
	    // per view creation, so all four image names share the same prefix.
	    SimpleDateFormat formatter = new SimpleDateFormat ( "yyyyMMddHHmmss", Locale.KOREA ); 
		Date dt = new Date(); dateItemCode = formatter.format(dt);
	    MakeItemCode = "I"+dateItemCode+mShopcode;
	    
	    // "NO" (length 2) marks an empty slot; checkInput needs image 1 to be at least 5
	    // characters long, and the upload only attaches slots longer than 5, so real names ending
	    // in "_imageN.jpg" always pass.
	    mItemimagename1= "NO";
	    mItemimagename2= "NO";
	    mItemimagename3= "NO";
	    mItemimagename4= "NO";
	    
	    
		// Back button returns to Reg_BonsaManager_activity with the same user context; the form's
		// contents are not kept.
		mBtLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Fragment newContent = new Reg_BonsaManager_activity();
		        ((Reg_BonsaManager_activity)newContent).setUserInfo(mUserid, mUsername, mShopcode, mShopname, mPhone, mHp, mShopimage);
		        switchFragment(newContent);
			}
		});
			
		mBtreg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkInput();
			}
		});
		
		IV1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowImageDialog(1);
			}
		});
		
		IV2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowImageDialog(2);
			}
		});
		
		IV3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowImageDialog(3);
			}
		});
		
		IV4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowImageDialog(4);
			}
		});
		
		
		// The category field is filled only from the dialog, which opens each time the field gains
		// focus.
		ETcategory.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		    @Override
		    public void onFocusChange(View v, boolean hasFocus) {
		        if(hasFocus) 
		        {
		        	ShowCategoryDialog();
		        }
		    }
		});
		
		
		// Created on the main thread, so handleMessage runs there and may touch views even though
		// getCategoryInfo's worker thread sends the message.
		handler1 = new Handler() {
        	public void handleMessage(Message msg) {
        		// The progress dialog is dismissed for every message, before checking what, so it
        		// never stays open after a reply.
        		progressDialog.dismiss();
        		if(msg.what == 1) {
        			// Builds the display list from the "catename" field of each JSON object; an
        			// entry that lacks the field is logged and skipped rather than aborting the
        			// list.
        			List<String> listContents = new ArrayList<String>(catecount);
        			for(int i=0; i < catecount; i++){
        				try {
							listContents.add( jsonArray.getJSONObject(i).getString("catename"));
						} catch (JSONException e) {
							e.printStackTrace();
						}	
        			} //반복문 끝...........
        			
        			// catelistView belongs to the most recently opened category dialog, because
        			// ShowCategoryDialog assigns it before it starts the request.
        			adapter = new ArrayAdapter<String>(getActivity(),
    						R.layout.listviewitemlayout, listContents);
        			catelistView.setAdapter(adapter);
        			
        			catelistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        				public void onItemClick(final AdapterView<?> adapterView,
        						View view, int position, long id) {
        					
        					// Copies the tapped category name into the form and closes the dialog;
        					// the focus listener is not triggered again because the field still
        					// holds focus.
        					String catename = (String) catelistView.getItemAtPosition(position);
        					
        					
        					ETcategory.setText(catename);
        					
        					CategoryDialog.dismiss();
        					
        				} // 끝........
        			});	
        			
        		}    /*====if문 끝.=====*/
        	}
        };
        
        
      // Also bound to the main thread; it hands the server's status string to checkInsertResult
      // after closing the upload progress dialog.
      handler2 = new Handler() {
        	public void handleMessage(Message msg) {
        		progressDialog2.dismiss();
        		if(msg.what == 2) {
        			String msg2 = (String) msg.obj;
        			checkInsertResult(msg2);
        		}
        	}
        };
		
	}
	
	Handler handler1, handler2;
	
	Thread thread, thread2;
	
	
	 /*================전송되어온 결과 체크하기==========*/ 
  	private void checkInsertResult(String msg) {
  		// "insertok" shows success and returns to the manager screen; "no" only shows a failure
  		// toast and keeps the form, and any other string produces no feedback.
  		if(msg.equals("insertok")) {
  			Toast.makeText( getActivity(), "제품등록 성공 입니다.", Toast.LENGTH_SHORT ).show();
  			Fragment newContent = new Reg_BonsaManager_activity();
	        ((Reg_BonsaManager_activity)newContent).setUserInfo(mUserid, mUsername, mShopcode, mShopname, mPhone, mHp, mShopimage);
	        switchFragment(newContent);
  		}
  		if(msg.equals("no")) {
  			Toast.makeText( getActivity(), "제품등록 실패 입니다..", Toast.LENGTH_SHORT ).show();
  		}
		
	}
   

	public void ShowImageDialog(int imageNum) {
		
		LinearLayout liner = (LinearLayout) View.inflate( getActivity(), R.layout.customdialog_item_image1_activity, null);
		Button button = (Button) liner.findViewById(R.id.BTpicture);
		
		Button button1 = (Button) liner.findViewById(R.id.BTalbum);
		
		// Each slot number starts the gallery picker with that slot's album request code; a number
		// outside 1 to 4 starts nothing.
		if(imageNum == 1) {
			Intent intent = new Intent(Intent.ACTION_PICK);
			
			intent.setType(android.provider.MediaStore.Images.Media.CONTENT_TYPE);
			intent.setData(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, REQUEST_IMAGE1_PHOTO_ALBUM);
			
		}
		if(imageNum == 2) {
			
			
			Intent intent = new Intent(Intent.ACTION_PICK);
			
			intent.setType(android.provider.MediaStore.Images.Media.CONTENT_TYPE);
			intent.setData(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, REQUEST_IMAGE2_PHOTO_ALBUM);
			
		}
		if(imageNum == 3) {
			
			
			Intent intent = new Intent(Intent.ACTION_PICK);
			
			intent.setType(android.provider.MediaStore.Images.Media.CONTENT_TYPE);
			intent.setData(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, REQUEST_IMAGE3_PHOTO_ALBUM);
			
		}
		if(imageNum == 4) {
			
			
			Intent intent = new Intent(Intent.ACTION_PICK);
			
			intent.setType(android.provider.MediaStore.Images.Media.CONTENT_TYPE);
			intent.setData(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, REQUEST_IMAGE4_PHOTO_ALBUM);
			
		}
		
	}
	
	
	/**********************/

		Bitmap loadPicture(){
		    // Decodes photo.jpg from the external storage root at a quarter of its width and
		    // height (inSampleSize 4), which is one sixteenth of the pixels.
		    File file = new File(Environment.getExternalStorageDirectory(), SAMPLEIMG);
		    BitmapFactory.Options option = new BitmapFactory.Options();
		    option.inSampleSize = 4;
		    return BitmapFactory.decodeFile(file.getAbsolutePath(), option);
		}
		
		
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);

		Log.i("onActivityResult", "requestCode =>" +requestCode +"  resultCode=>" +resultCode +"  data=>"+data);
		
		// Cancelled or failed picks leave the slot, its bitmap and its name unchanged.
		if (resultCode == Activity.RESULT_OK) {
			
			  // Camera branch for slot 1: reads temp1.jpg, then follows the same decode path as
			  // the album branches.
			  if ( requestCode == REQUEST_IMAGE1_PICTURE) {
					Log.i("망고노트 ", "return OK!!"); 
					File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), takePicfilename1);
					String mImgPath1 = file.getAbsolutePath();
					Log.i("망고노트 ", "File path OK!!"); 
					
					int degrees = GetExifOrientation(mImgPath1);
					Log.i("망고노트 ", "회전 각도 취득 OK!!"+degrees); 
					
					//비트맵 만들기!!!
					//비트맵에 그림 표시 OK
					BitmapFactory.Options options = new BitmapFactory.Options();
					// The first decode only fills outWidth and outHeight without allocating
					// pixels, so the sample size can be chosen before the real decode.
					options.inJustDecodeBounds = true;
					//그림 Preview옵션보기위해 BitmapFactory진행
					BitmapFactory.decodeFile(mImgPath1, options);
					Log.i("망고노트 ", "원본 이미지 정보 취득 OK!!"); 
					
					// For example, a 4000x3000 photo on a 1080x1920 display gives a sample size of
					// 4, so the decode below yields roughly 1000x750.
					int sampleSize = getSampleSize(options.outWidth,options.outHeight);
					Log.i("망고노트 ", "sampleSize=>"+sampleSize); 
					//outWidth, outHeight
					options.inJustDecodeBounds = false;
					options.inSampleSize = sampleSize;
					//이미지 Load
					Bitmap orgImage1 = BitmapFactory.decodeFile(mImgPath1, options);
					Log.i("망고노트 ", "리사이즈된 원본 이미지 취득 OK!!"); 
					//매트릭스를 사용해서 회전할수 있다...
					
					//비트맵 회전 시키기...
					//이미지 회전시키기...
					ItemImage1bitmap = GetRotatedBitmap(orgImage1, degrees);
					Log.i("망고노트 ", "회전한 이미지 취득 OK!!"); 
						
					
					// The rotated bitmap is kept in ItemImage1bitmap for the upload; the preview
					// and the upload use the same object.
					IV1.setImageBitmap(ItemImage1bitmap);
					// Setting the name is what marks slot 1 as filled for checkInput and for the
					// upload.
					mItemimagename1= MakeItemCode+"_image1.jpg";
					
				}
			if ( requestCode == REQUEST_IMAGE1_PHOTO_ALBUM) {
				
				  // Album branch: the picked content Uri is turned into a file path through
				  // MediaStore so that ExifInterface and decodeFile can read it.
				  Uri imgUri = data.getData();
				//이미지 주소를 가져 옵니다. 
				String mImgPath = getPath(imgUri);
				
				int degrees = GetExifOrientation(mImgPath);
				
				//비트맵 만들기!!!
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(mImgPath, options);
				
				int sampleSize = getSampleSize(options.outWidth,options.outHeight);
				options.inJustDecodeBounds = false;
				options.inSampleSize = sampleSize;
				Bitmap orgImage = BitmapFactory.decodeFile(mImgPath, options);
				
				//이미지 회전시키기...
				ItemImage1bitmap = GetRotatedBitmap(orgImage, degrees);
				
				IV1.setImageBitmap(ItemImage1bitmap);
				mItemimagename1= MakeItemCode+"_image1.jpg";
				
			}
			// Slots 2 to 4 repeat the slot 1 steps with their own temp file, bitmap field,
			// ImageView and name suffix.
			if ( requestCode == REQUEST_IMAGE2_PICTURE) {
				Log.i("망고노트 ", "REQUEST_IMAGE2_PICTURE"); 
					File file = new File(Environment.getExternalStorageDirectory(), takePicfilename2);
					String mImgPath2 = file.getAbsolutePath();
					
					
					int degrees = GetExifOrientation(mImgPath2);
					//비트맵 만들기!!!
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(mImgPath2, options);
					int sampleSize = getSampleSize(options.outWidth,options.outHeight);
					options.inJustDecodeBounds = false;
					options.inSampleSize = sampleSize;
					Bitmap orgImage2 = BitmapFactory.decodeFile(mImgPath2, options);
					//매트릭스를 사용해서 회전할수 있다...
					
					//비트맵 회전 시키기...
					//이미지 회전시키기...
					ItemImage2bitmap = GetRotatedBitmap(orgImage2, degrees);
						
					
					IV2.setImageBitmap(ItemImage2bitmap);
					
					mItemimagename2= MakeItemCode+"_image2.jpg";
					
			}
			if ( requestCode == REQUEST_IMAGE2_PHOTO_ALBUM) {
				
				Uri imgUri = data.getData();
				//이미지 주소를 가져 옵니다. 
				String mImgPath2 = getPath(imgUri);
				
				
				int degrees = GetExifOrientation(mImgPath2);
				//비트맵 만들기!!!
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(mImgPath2, options);
				int sampleSize = getSampleSize(options.outWidth,options.outHeight);
				options.inJustDecodeBounds = false;
				options.inSampleSize = sampleSize;
				Bitmap orgImage2 = BitmapFactory.decodeFile(mImgPath2, options);
				//매트릭스를 사용해서 회전할수 있다...
				
				//비트맵 회전 시키기...
				//이미지 회전시키기...
				ItemImage2bitmap = GetRotatedBitmap(orgImage2, degrees);
					
				
				IV2.setImageBitmap(ItemImage2bitmap);
				mItemimagename2= MakeItemCode+"_image2.jpg";
				
			}
			if ( requestCode == REQUEST_IMAGE3_PICTURE) {
				Log.i("망고노트 ", "REQUEST_IMAGE3_PICTURE"); 
					File file = new File(Environment.getExternalStorageDirectory(), takePicfilename3);
					String mImgPath3 = file.getAbsolutePath();
					
					int degrees = GetExifOrientation(mImgPath3);
					//비트맵 만들기!!!
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(mImgPath3, options);
					int sampleSize = getSampleSize(options.outWidth,options.outHeight);
					options.inJustDecodeBounds = false;
					options.inSampleSize = sampleSize;
					Bitmap orgImage3 = BitmapFactory.decodeFile(mImgPath3, options);
					//매트릭스를 사용해서 회전할수 있다...
					
					//비트맵 회전 시키기...
					//이미지 회전시키기...
					ItemImage3bitmap = GetRotatedBitmap(orgImage3, degrees);
						
					
					IV3.setImageBitmap(ItemImage3bitmap);
					mItemimagename3= MakeItemCode+"_image3.jpg";
					
			}
			if ( requestCode == REQUEST_IMAGE3_PHOTO_ALBUM) {
				
				  Uri imgUri3 = data.getData();
				//이미지 주소를 가져 옵니다. 
				String mImgPath3 = getPath(imgUri3);
				
				int degrees = GetExifOrientation(mImgPath3);
				//비트맵 만들기!!!
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(mImgPath3, options);
				int sampleSize = getSampleSize(options.outWidth,options.outHeight);
				options.inJustDecodeBounds = false;
				options.inSampleSize = sampleSize;
				Bitmap orgImage3 = BitmapFactory.decodeFile(mImgPath3, options);
				//매트릭스를 사용해서 회전할수 있다...
				
				//비트맵 회전 시키기...
				//이미지 회전시키기...
				ItemImage3bitmap = GetRotatedBitmap(orgImage3, degrees);
					
				
				IV3.setImageBitmap(ItemImage3bitmap);
				mItemimagename3= MakeItemCode+"_image3.jpg";
				
			}
			if ( requestCode == REQUEST_IMAGE4_PICTURE) {
				Log.i("망고노트 ", "REQUEST_IMAGE4_PICTURE"); 
					File file = new File(Environment.getExternalStorageDirectory(), takePicfilename4);
					String mImgPath4 = file.getAbsolutePath();
					
					int degrees = GetExifOrientation(mImgPath4);
					//비트맵 만들기!!!
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(mImgPath4, options);
					int sampleSize = getSampleSize(options.outWidth,options.outHeight);
					options.inJustDecodeBounds = false;
					options.inSampleSize = sampleSize;
					Bitmap orgImage4 = BitmapFactory.decodeFile(mImgPath4, options);
					//매트릭스를 사용해서 회전할수 있다...
					
					//비트맵 회전 시키기...
					//이미지 회전시키기...
					ItemImage4bitmap = GetRotatedBitmap(orgImage4, degrees);
						
					
					IV4.setImageBitmap(ItemImage4bitmap);
					mItemimagename4= MakeItemCode+"_image4.jpg";
					
			}
			if ( requestCode == REQUEST_IMAGE4_PHOTO_ALBUM) {
				
				  Uri imgUri4 = data.getData();
				//이미지 주소를 가져 옵니다. 
				String mImgPath4 = getPath(imgUri4);
				
				int degrees = GetExifOrientation(mImgPath4);
				
				//비트맵 만들기!!!
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(mImgPath4, options);
				int sampleSize = getSampleSize(options.outWidth,options.outHeight);
				options.inJustDecodeBounds = false;
				options.inSampleSize = sampleSize;
				Bitmap orgImage4 = BitmapFactory.decodeFile(mImgPath4, options);
				//매트릭스를 사용해서 회전할수 있다...
				
				//비트맵 회전 시키기...
				//이미지 회전시키기...
				ItemImage4bitmap = GetRotatedBitmap(orgImage4, degrees);
					
				IV4.setImageBitmap(ItemImage4bitmap);
				mItemimagename4= MakeItemCode+"_image4.jpg";
				
			}
			
			
		} //resultCode
		 
	}
	
	private Uri createSaveCropFile() {
		// The file name is made unique by the current time in milliseconds, for example tmp_
		// followed by the millisecond count and .jpg.
		String url = "tmp_" + System.currentTimeMillis() + ".jpg";
		Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), url));
		return uri;
	}
	// 이미지 회전 방향 얻기...
	private int GetExifOrientation(String filepath) {
		// Defaults to 0 so that a file without EXIF data, or one that cannot be opened, is shown
		// unrotated.
		int degree = 0;
		ExifInterface exif = null;

		try {
			exif = new ExifInterface(filepath);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		if (exif != null) {
			// A missing orientation tag is read as ORIENTATION_NORMAL, and every value other than
			// the three rotations, including the flip values, falls through to 0.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			if (orientation != -1) {
				switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
							
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
							
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
				}
			}
		}
		return degree;
	}
	
	private Bitmap GetRotatedBitmap(Bitmap bitmap, int degrees){
		// Zero degrees or a null bitmap (a failed decode) is returned as it is.
		if (degrees != 0 && bitmap != null) {
			Matrix m = new Matrix();
			
			// Rotates about the bitmap's centre; createBitmap then sizes the output to the rotated
			// bounds, so 90 or 270 degrees swaps width and height.
			m.setRotate(degrees, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2); 
			
			try {
				Bitmap converted = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
				// The source is recycled only when createBitmap returned a new object; recycling a
				// bitmap that is also the result would leave it unusable.
				if (bitmap != converted) {
					bitmap.recycle();
					bitmap = converted;
				}
			}
			catch(OutOfMemoryError ex) {
				// 메모리가 부족하여 회전을 시키지 못할 경우 그냥 원본을 반환합니다.
			}
		}
		
		return bitmap;
		
		
	}
	
	private int getSampleSize(int bitmapW, int bitmapH){
		
		// 단말기의 가로 세로 길이를 알아 옵니다.
				Display currentDisplay = getActivity().getWindowManager().getDefaultDisplay();
				// Uses the display's pixel size as the target, so photos are decoded at about
				// screen resolution.
				float dw = currentDisplay.getWidth();
				float dh = currentDisplay.getHeight();
				int sampleSize = 1;
				
				// 비율을 구합니다.
				int widthRatio = (int) Math.ceil(bitmapW / dw);
				int heightRatio = (int) Math.ceil(bitmapH / dh);
				
				// 가로와 세로의 비율 중에 큰 쪽으로 비트맵 사진의 사이즈를 줄입니다.
				if (widthRatio > 1 || heightRatio > 1) {
					if (widthRatio > heightRatio) 
					{
						sampleSize = widthRatio;
					} 
					else 
					{
						sampleSize = heightRatio;
					}
				}
				
		
		return sampleSize;
		
		
	}
	
	//하이브리드 갤러리에서 넘어오는 이미지 인텐트로부터 실제 이미지 주소를 가져 오기...
	private String getPath(Uri uri) {
		// Reads only the DATA column, the file path MediaStore records for the picked image.
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = getActivity().getContentResolver().query(
				uri, projection, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		// Takes the first row of the query as the path of the picked image.
		cursor.moveToFirst();
		String path = cursor.getString(column_index);
		cursor.close();
		return path;
	}
	
	
	/*==================품목카테고리 선택 받기=============*/
	
	
	public void ShowCategoryDialog() {
		
		// Creates a new dialog and list each time the field gains focus; the list stays empty
		// until handler1 fills it.
		LinearLayout liner = (LinearLayout) View.inflate( getActivity(), R.layout.customdialog_cateselect_activity, null);
		Button BTcancel = (Button) liner.findViewById(R.id.BTexit);
		catelistView = (ListView) liner.findViewById(R.id.catelistView);

		CategoryDialog = new Dialog(getActivity(), R.style.Theme_TransparentBackground);
		
		CategoryDialog.setContentView(liner);
		CategoryDialog.show();
		
		// The request starts after the dialog is shown, so the progress dialog from
		// getCategoryInfo appears on top of it.
		getCategoryInfo();
		
		BTcancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CategoryDialog.dismiss();
			}
			});
		
	}
	public void getCategoryInfo() {

		// The network call runs off the main thread; the results are shared with handler1 through
		// the fields jsonArray, catecount and msg.
		thread = new Thread( new Runnable(){
           	public void run(){
       			try {
       				
    				HttpClient client = new DefaultHttpClient();
    				// Connection timeout is 30000 ms; no read timeout is set here.
    				HttpConnectionParams.setConnectionTimeout(client.getParams(), 30000); //Timeout Limit
    				HttpPost httpPost = new HttpPost(Server.url("http://shop-server.example/service/phone/getCategory.php"));
    			
    				// This StrictMode policy applies only to this worker thread.
    				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
    				StrictMode.setThreadPolicy(policy);
    				
    				JSONObject jobj = new JSONObject();
    				// The body is a JSON object that carries only the shop code, sent as UTF-8
    				// with a JSON content type.
    				jobj.put("shopcode", mShopcode);
    				
    				StringEntity se = new StringEntity(jobj.toString(), "UTF-8");
    				se.setContentType(new BasicHeader("Content-Type", "application/json"));
    				httpPost.setEntity(se);
    				HttpResponse responseGET = client.execute(httpPost);  
    				HttpEntity resEntity = responseGET.getEntity();  
    				if(resEntity != null){    
    					InputStream inputstream = resEntity.getContent();
    					// The category reply is decoded as EUC-KR, while the upload reply below is
    					// decoded as UTF-8.
    					BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(inputstream, "euc-kr"));

    					String line = null;
    					// Each pass overwrites result, so the last line read is the one parsed,
    					// and the reply must be a JSON array on that line.
    					while ((line = bufferedreader.readLine()) != null) {
    						result = line + "\n";
    					} 
    					// A reply that is not a JSON array throws here and takes the catch branch,
    					// so no message reaches handler1.
    					jsonArray = new JSONArray(result);
    					catecount = jsonArray.length();
            			
    					if(catecount >0) {
    						
            				msg = "ok";
            				
    					}
    					// Sent even when the array is empty; handler1 then dismisses the progress
    					// dialog and shows an empty list.
    					Message m = handler1.obtainMessage(); 
    					m.obj = msg;
    					m.what = 1;
    					handler1.sendMessage(m);
    					
    				}
    			} catch (Exception e) {
    				// Errors are passed to Server.showError with the category progress dialog.
    				Server.showError(getActivity(), progressDialog, e);
    				e.printStackTrace();
    			}
       		}
        });
		progressDialog = ProgressDialog.show( getActivity(), "카테고리정보 수집중.. " , "잠시만 기다려 주세요.");
		// As a daemon thread it does not keep the process alive on its own.
		thread.setDaemon(true);
		thread.start();

	}
	
	/*=================================등록하기 누를 경우======================================*/
	Boolean inputcheck = true;
	/**
	 * Fields are checked in screen order and only the first failure is reported; size, colour and
	 * detail are checked only for being non-empty, and the detail field is not checked at all.
	 */
	public void checkInput() {
		if( ETdomename.getText().length() < 1) {
			inputcheck = false;
			Toast.makeText( getActivity(), "도매(본사)이름을 넣으세요.", Toast.LENGTH_SHORT ).show();
		}else if( ETcategory.getText().length() < 1) {
			inputcheck = false;
			Toast.makeText( getActivity(), "카테고리정보를  입력하세요.", Toast.LENGTH_SHORT ).show();	
		}else if( ETitemname.getText().length() < 1) {
			inputcheck = false;
			Toast.makeText( getActivity(), "상품명을 입력하세요.", Toast.LENGTH_SHORT ).show();
		}else if( ETitemsize.getText().length() < 1) {
			inputcheck = false;
			Toast.makeText( getActivity(), "상품사이즈를 입력하세요.", Toast.LENGTH_SHORT ).show();
		}else if( ETitemcolor.getText().length() < 1) {
			inputcheck = false;
			Toast.makeText( getActivity(), "상품색상을 입력하세요. ", Toast.LENGTH_SHORT ).show();
		}else if( ETdomeprice.getText().length() < 1) {
			inputcheck = false;
			Toast.makeText( getActivity(), "도매가격을 입력하세요.", Toast.LENGTH_SHORT ).show();
		}else if( ETsomeprice.getText().length() < 1) {
			inputcheck = false;
			Toast.makeText( getActivity(), "소매가격을 입력하세요.", Toast.LENGTH_SHORT ).show();
		}else if( mItemimagename1.length() < 5) {
			inputcheck = false;
			Toast.makeText( getActivity(), "이미지를 입력하세요.", Toast.LENGTH_SHORT ).show();
		}else {
			inputcheck = true;
		}
	
		// inputcheck is reassigned on every path above, so an earlier failure does not block a
		// later valid submit.
		if( inputcheck ) {
			itemAddtoServer();
		}
		
	}
	
		/*============================ 상품정보와 이미지를 서버로 전송하기 =======*/

		public void itemAddtoServer() {

			// The upload thread reads the EditTexts and bitmap fields directly and reports back
			// only through handler2.
			thread2 = new Thread( new Runnable(){
	           	public void run(){
	           		 // Gives this worker thread a Looper, which is quit before the thread ends.
	           		 Looper.prepare(); 
	       			try {
	       				
	    				HttpClient client = new DefaultHttpClient();
	    				// Connection timeout is 80000 ms, longer than the category request, since
	    				// the body can hold four Base64 images.
	    				HttpConnectionParams.setConnectionTimeout(client.getParams(), 80000); //Timeout Limit
	    				HttpPost httpPost = new HttpPost(Server.url("http://shop-server.example/service/phone/addIteminfo.php"));
	    			
	    				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	    				StrictMode.setThreadPolicy(policy);
	    				
	    				// Empty slots are still sent, as "NO" in image2 to image4; only filled
	    				// slots also get an imageNdata field.
	    				JSONObject jobj = new JSONObject();
	    				jobj.put("itemcode", MakeItemCode);
	    				jobj.put("shopcode", mShopcode);
	    				jobj.put("shopname", mShopname);
	    				jobj.put("shopimage", mShopimage);
	    				jobj.put("domecode", mDomecode);
	    				jobj.put("domename", mDomename);
	    				jobj.put("itemname", ETitemname.getText().toString());
	    				jobj.put("catename", ETcategory.getText().toString());
	    				jobj.put("itemsize", ETitemsize.getText().toString());
	    				jobj.put("itemcolor", ETitemcolor.getText().toString());
	    				jobj.put("domeprice", ETdomeprice.getText().toString());
	    				jobj.put("someprice", ETsomeprice.getText().toString());
	    				jobj.put("image1", mItemimagename1);
	    				jobj.put("image2", mItemimagename2);
	    				jobj.put("image3", mItemimagename3);
	    				jobj.put("image4", mItemimagename4);
	    				jobj.put("itemcontent", ETdetail.getText().toString());
	    				
	    				// Each filled slot's bitmap is recompressed as JPEG at quality 90 and sent
	    				// as Base64 text.
	    				if( mItemimagename1.length() > 5 ) {
	    					ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
		    				ItemImage1bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
		    				
		    				byte[] imageBytes = baos.toByteArray(); 
		    				
		    				// Base64.DEFAULT inserts line breaks into the encoded text.
		    				String base64Image = Base64.encodeToString(imageBytes, Base64.DEFAULT); 
		    				jobj.put("image1data", base64Image);
	    				}
	    				
	    				if( mItemimagename2.length() > 5) {
	    					ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
		    				ItemImage2bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
		    				
		    				byte[] imageBytes = baos.toByteArray(); 
		    				
		    				String base64Image2 = Base64.encodeToString(imageBytes, Base64.DEFAULT); 
		    				jobj.put("image2data", base64Image2);
	    				}
	    				
	    				if( mItemimagename3.length() > 5) {
	    					ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
		    				ItemImage3bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
		    				
		    				byte[] imageBytes = baos.toByteArray(); 
		    				
		    				String base64Image3 = Base64.encodeToString(imageBytes, Base64.DEFAULT); 
		    				jobj.put("image3data", base64Image3);
	    				}
	    				
	    				if( mItemimagename4.length() > 5) {
	    					ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
		    				ItemImage4bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
		    				
		    				byte[] imageBytes = baos.toByteArray(); 
		    				
		    				String base64Image4 = Base64.encodeToString(imageBytes, Base64.DEFAULT); 
		    				jobj.put("image4data", base64Image4);
	    				}
	    				
	    				StringEntity se = new StringEntity( jobj.toString(), "utf-8" );
	    				se.setContentType(new BasicHeader("Content-Type", "application/json"));
	    				httpPost.setEntity(se);
	    				HttpResponse responseGET = client.execute(httpPost);  
	    				HttpEntity resEntity = responseGET.getEntity();  
	    				if(resEntity != null){    
	    					InputStream inputstream = resEntity.getContent();
	    					// The reply is expected to hold a single JSON object on its last line.
	    					BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(inputstream, "utf-8"));

	    					String line = null;
	    					while ((line = bufferedreader.readLine()) != null) {
	    						result2 = line + "\n";
	    					} 
	    					// The status is read from the "signupJson" key; if the key is missing,
	    					// getString throws and the catch branch runs instead of handler2.
	    					JSONObject jsonobject = new JSONObject(result2);
	    					String msg2 = jsonobject.getString("signupJson");
            			
	    					Message m2 = handler2.obtainMessage(); 
	    					m2.obj = msg2;
	    					m2.what = 2;
	    					handler2.sendMessage(m2);
	    				}
	    			} catch (Exception e) {
	    				// Errors are passed to Server.showError with the upload progress dialog.
	    				Server.showError(getActivity(), progressDialog2, e);
	    				e.printStackTrace();
	    			}
	    			 Looper.myLooper().quit(); 
	       		}
	        });
			// The progress dialog is shown before the thread starts, so handler2 always has a
			// dialog to dismiss.
			progressDialog2 = ProgressDialog.show( getActivity(), "제품등록정보 서버 전송중.." , "잠시만 기다려 주세요.");
			thread2.start();

		}
		
		
	
	/**
	 * Scales the longer side down to maxResolution and keeps the aspect ratio; for example,
	 * 4000x3000 with 1000 gives 1000x750, and images already within the limit keep their size.
	 */
	public Bitmap resizeBitmapImage(Bitmap source, int maxResolution)
    {
        int width = source.getWidth();
        int height = source.getHeight();
        int newWidth = width;
        int newHeight = height;
        float rate = 0.0f;

        // A square image takes the height branch, which gives the same result.
        if(width > height)
        {
            if(maxResolution < width)
            {
                rate = maxResolution / (float) width;
                newHeight = (int) (height * rate);
                newWidth = maxResolution;
            }
        }
        else
        {
            if(maxResolution < height)
            {
                rate = maxResolution / (float) height;
                newWidth = (int) (width * rate);
                newHeight = maxResolution;
            }
        }

        // A new scaled bitmap is created with filtering; the source is not recycled.
        return Bitmap.createScaledBitmap(
            source, newWidth, newHeight, true);
    }
	
	private void switchFragment(Fragment fragment) {
        // Returns without switching if the fragment is detached or its host is not MainActivity.
        if (getActivity() == null)
            return;

        if (getActivity() instanceof MainActivity) {
            MainActivity fca = (MainActivity) getActivity();
            fca.switchContent(fragment);
        }
    }
	
}
