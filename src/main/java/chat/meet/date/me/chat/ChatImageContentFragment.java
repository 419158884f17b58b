/*
 * Shows one grid of chat content, chosen by the type argument: stickers listed from the app
 * assets, or media-store photos behind a camera header tile. Clicks become calls on the host
 * activity, which must implement OnFragmentInteractionListener. A sticker sends its file name
 * without extension, the header asks for a new picture, and a photo sends its GalleryPhotoInfo.
 * Photos are loaded only when read-storage permission is held; otherwise, or on any exception
 * while loading, the grid gets an empty adapter. Both adapters reuse cells and use the view tag to
 * skip reloading an image that is already shown.
 */
package chat.meet.date.me.chat;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnItemClick;
import butterknife.Unbinder;

import chat.meet.date.me.R;
import chat.meet.date.me.app.DateMeFragment;
import chat.meet.date.me.pojos.GalleryPhotoInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

import tr.com.pelmelin.support.permission.PermissionManager;

import pelmelin.core.view.HeaderGridView;
import pelmelin.core.view.SquareImageView;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

/**
 * Takes one integer args: TYPE_STICKER or TYPE_GALLERY
 */

public class ChatImageContentFragment extends DateMeFragment
{
    private static final String PARAM_TYPE = "type";

    /**
     * These values match the pager positions that ChatContentFragment passes to newInstance.
     */
    private static final int TYPE_STICKER = 0;
    private static final int TYPE_GALLERY = 1;

    @BindView(R.id.gv_chat_image_content)
    HeaderGridView mGvChatImageContent;

    /**
     * The type stays 0, the sticker type, when the fragment has no arguments.
     */
    private int mType;
    private Unbinder unbinder;
    private OnFragmentInteractionListener mListener;

    public static Fragment newInstance(int type)
    {
        Fragment fragment = new ChatImageContentFragment();
        Bundle args = new Bundle();
        args.putInt(PARAM_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            // A host that does not implement the listener fails here at attach time, with a
            // message naming the host activity, instead of failing later on a click.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener!");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            mType = getArguments().getInt(PARAM_TYPE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.fragment_chat_image_content, container, false);
        unbinder = ButterKnife.bind(this, root);

        switch (mType)
        {
            case TYPE_STICKER:
                // getView builds paths under stickers/1/, so the folder number listed here and
                // that prefix must agree.
                mGvChatImageContent.setAdapter(new StickerContentAdapter(1));
                break;

            case TYPE_GALLERY:
                View vCameraThumbnail = inflater.inflate(R.layout.view_camera_thumbnail, mGvChatImageContent, false);
                // The header's inflated layout params are replaced with grid-compatible ones that
                // fill the cell.
                vCameraThumbnail.setLayoutParams(new AbsListView.LayoutParams(MATCH_PARENT, MATCH_PARENT));
                int thumbnailInnerPadding = (int) getResources().getDimension(R.dimen.chat_image_thumbnail_padding);
                vCameraThumbnail.setPadding(thumbnailInnerPadding, thumbnailInnerPadding, thumbnailInnerPadding, thumbnailInnerPadding);
                mGvChatImageContent.setHeader(vCameraThumbnail, null, true);

                try
                {
                    // Without read-storage permission, the grid still shows the camera header but
                    // has no photos.
                    if (!PermissionManager.getInstance().hasPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE))
                    {
                        if (mGvChatImageContent != null)
                        {
                            mGvChatImageContent.setAdapter(new ImageContentAdapter(new ArrayList<GalleryPhotoInfo>()));
                        }
                    } else
                    {
                        if (mGvChatImageContent != null)
                        {
                            mGvChatImageContent.setAdapter(new ImageContentAdapter(getCameraImages(getActivity())));
                        }
                    }
                } catch (NullPointerException ex)
                {
                    mGvChatImageContent.setAdapter(new ImageContentAdapter(new ArrayList<GalleryPhotoInfo>()));
                } catch (Exception ie)
                {
                    mGvChatImageContent.setAdapter(new ImageContentAdapter(new ArrayList<GalleryPhotoInfo>()));
                }

                break;
        }

        return root;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onDetach()
    {
        // Clearing the listener means clicks after detach would find no host.
        mListener = null;
        super.onDetach();
    }

    /**
     * Get camera images
     */
    public ArrayList<GalleryPhotoInfo> getCameraImages(Context context)
    {
        ArrayList<GalleryPhotoInfo> imagePaths;
        // Column indices below are looked up by these names, so the projection order and the index
        // lookups must match.
        final String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        final Cursor cursor = context.getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                        null, null, null);

        if (cursor != null)
        {
            // The row count is only a capacity hint, because rows whose file no longer exists are
            // dropped.
            imagePaths = new ArrayList<>(cursor.getCount());
            try
            {
            if (cursor.moveToFirst())
            {
                final int idColumn = cursor.getColumnIndexOrThrow(projection[0]);
                final int dataColumn = cursor.getColumnIndexOrThrow(projection[1]);
                do
                {
                    Long id = cursor.getLong(idColumn);
                    final String data = cursor.getString(dataColumn);
                    if (new File(data).exists())   // Skip non-existing images
                    {
                        imagePaths.add(new GalleryPhotoInfo(id, data));
                    }
                } while (cursor.moveToNext());
            }
            } finally
            {
                // The cursor is closed even when a column lookup throws.
                cursor.close();
            }
        } else
        {
            // A null cursor from the resolver yields an empty list instead of null.
            imagePaths = new ArrayList<>();
        }

        // The query gives no sort order, so the list is returned in the reverse of the order the
        // provider returned the rows.
        Collections.reverse(imagePaths);
        return imagePaths;
    }

    /**
     * Called when an image or sticker is picked from the grid
     */
    @OnItemClick(R.id.gv_chat_image_content)
    public void onImageOrStickerClicked(AdapterView<?> parent, View view, int position, long id)
    {
        switch (mType)
        {
            case TYPE_STICKER:
                String stickerPath = (String) parent.getItemAtPosition(position);
                // The name is cut at its first dot, so "a.b.png" is sent as "a", and the sticker
                // set is always "1".
                mListener.sendSticker("1", stickerPath.substring(0, stickerPath.indexOf('.')));
                break;

            case TYPE_GALLERY:
                // The grid reports the header row with the id Integer.MIN_VALUE, so that id is
                // used to detect it.
                if (id == Integer.MIN_VALUE) // Header is clicked
                {
                    mListener.takePictureAndSend(); // Delegate call to activity
                } else
                {
                    // For example, a tap at grid position 3 reads parent item 2.
                    GalleryPhotoInfo imagePath = (GalleryPhotoInfo) parent.getItemAtPosition(position - 1); // One item is reserved for header
                    mListener.sendPhoto(imagePath); // Delegate call to activity
                }
                break;
        }
    }

    /**
     * Sticker grid view adapter
     */
    private class StickerContentAdapter extends BaseAdapter
    {
        /**
         * These are file names relative to the sticker folder, not full asset paths.
         */
        private String[] mStickerPaths;

        public StickerContentAdapter(int no)
        {
            AssetManager assets = getActivity().getAssets();
            try
            {
                mStickerPaths = assets.list("stickers/" + no);
            } catch (IOException e)
            {
                e.printStackTrace();
                // If the asset listing fails, the result is an empty sticker grid.
                mStickerPaths = new String[0];
            }
        }

        @Override
        public int getCount()
        {
            return mStickerPaths.length;
        }

        @Override
        public String getItem(int position)
        {
            return mStickerPaths[position];
        }

        @Override
        public long getItemId(int position)
        {
            // Item ids are just positions, which keeps them from colliding with the header id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            SquareImageView square;

            if (convertView == null)
            {
                square = new SquareImageView(getActivity());
                square.setLayoutParams(new AbsListView.LayoutParams(MATCH_PARENT, MATCH_PARENT));
                int thumbnailInnerPadding = getResources().getDimensionPixelOffset(R.dimen.chat_image_thumbnail_padding);
                square.setPadding(thumbnailInnerPadding, thumbnailInnerPadding, thumbnailInnerPadding, thumbnailInnerPadding);

            } else
            {
                square = (SquareImageView) convertView;
            }

            String path = "stickers/1/" + mStickerPaths[position];
            // A reused cell that already shows this path keeps its drawable, so the asset is not
            // decoded again.
            if (!path.equals(square.getTag()))
            {
                square.setTag(path);

                try
                {
                    // try-with-resources closes the asset stream whether or not decoding succeeds.
                    try (InputStream in = getActivity().getAssets().open(path))
                    {
                        square.setImageDrawable(Drawable.createFromStream(in, null));
                    }
                } catch (IOException e)
                {
                    // A failed read is only logged.
                    e.printStackTrace();
                }
            }

            return square;
        }
    }

    /**
     * Image grid view adapter
     */
    private class ImageContentAdapter extends BaseAdapter
    {
        /**
         * The list is stored as given, and positions index into it directly.
         */
        private ArrayList<GalleryPhotoInfo> mImagePaths;

        public ImageContentAdapter(ArrayList<GalleryPhotoInfo> imagePaths)
        {
            mImagePaths = imagePaths;
        }

        @Override
        public int getCount()
        {
            return mImagePaths.size();
        }

        @Override
        public Object getItem(int position)
        {
            return mImagePaths.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ImageView square;

            if (convertView == null)
            {
                square = new SquareImageView(getActivity());
                square.setLayoutParams(new AbsListView.LayoutParams(MATCH_PARENT, MATCH_PARENT));
                int thumbnailInnerPadding = (int) getResources().getDimension(R.dimen.chat_image_thumbnail_padding);
                square.setPadding(thumbnailInnerPadding, thumbnailInnerPadding, thumbnailInnerPadding, thumbnailInnerPadding);

            } else
            {
                square = (ImageView) convertView;
            }

            Long id = mImagePaths.get(position).getId();
            // The tag holds the media id as a Long, so equals compares values; a reused cell
            // already showing this image skips the thumbnail query.
            if (!id.equals(square.getTag()))
            {
                square.setTag(id);
                // The thumbnail is fetched synchronously by media id at the smallest (micro) size
                // each time a cell gets a new image.
                square.setImageBitmap(MediaStore.Images.Thumbnails.getThumbnail(getActivity().getContentResolver(), id,
                        MediaStore.Images.Thumbnails.MICRO_KIND, null));
            } else
            {
                Log.d("getView", id.toString());
            }

            return square;
        }
    }

    @Override
    public boolean needShadow()
    {
        return true;
    }
}
