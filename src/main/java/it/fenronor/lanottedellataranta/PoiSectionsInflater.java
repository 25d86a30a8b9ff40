/*
 * Builds the section views of a point-of-interest detail screen from locally stored data. The
 * constructor reads the POI's media objects and sections through their DAOs, then sorts the media:
 * objects with a positive section id are grouped per section, and unsectioned pictures (type 0)
 * form the main slideshow list. inflateSectionsView is called after construction. It walks the
 * sections in DAO order and appends one inflated view per section to the parent root view. The
 * layout it picks depends on how many media objects the section owns and their type. Slideshow
 * pages and embedded videos are fragments handled by the supplied fragment manager.
 */
package it.fenronor.lanottedellataranta;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import it.fenronor.lanottedellataranta.adapter.SignForSocialAdapter;
import it.fenronor.lanottedellataranta.cache.ImageCacheDiskManager;
import it.fenronor.lanottedellataranta.content.dao.MmobjectDao;
import it.fenronor.lanottedellataranta.content.dao.SectionDao;
import it.fenronor.lanottedellataranta.fragment.SlideshowPagerFragment;
import it.fenronor.lanottedellataranta.fragment.YouTubeVideoFragment;
import it.fenronor.lanottedellataranta.model.Mmobject;
import it.fenronor.lanottedellataranta.model.Poi;
import it.fenronor.lanottedellataranta.model.Section;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.relex.circleindicator.CircleIndicator;

public class PoiSectionsInflater {

    /**
     * Maps a section id to its media objects, in the order the DAO returned them; a section with
     * no media has no key at all, which inflateSectionsView reads as a text-only section.
     */
    private HashMap<Integer, ArrayList<Mmobject>> mMapSectionMMObjects;

    private ArrayList<Mmobject> mListMMObjects = new ArrayList<Mmobject>();

    private ArrayList<Section> mListSections = new ArrayList<Section>();

    private ImageLoader mImageLoader;

    private LayoutInflater mInflater;

    private ViewGroup mParentRootView;

    private Context mParentContext;

    /**
     * Pictures with no section (section id 0 or below); filled by
     * createSectionMMObjectsAssociation and handed out as the same list by getSlideshowImages.
     */
    private ArrayList<Mmobject> mPoiImages = new ArrayList<Mmobject>();

    private FragmentManager mFragmentManager;

    private Poi mPoi;

    private Locale mLocale;

    public PoiSectionsInflater(Poi poi, Context parentContext, FragmentManager supportFragmentManager, ViewGroup parentRootView) {
        mMapSectionMMObjects = new HashMap<>();
        mImageLoader = ImageCacheDiskManager.getInstance().getImageLoader();
        mPoi = poi;
        mParentContext = parentContext;
        mFragmentManager = supportFragmentManager;
        mParentRootView = parentRootView;
        mInflater = (LayoutInflater) mParentContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mLocale = mParentContext.getResources().getConfiguration().locale;
        // Order matters: the association step reads mListMMObjects and the DAO loads must have
        // filled it first.
        getAllMMObjects();
        getAllSections();
        createSectionMMObjectsAssociation();
    }
    
    public List<Mmobject> getSlideshowImages(){
    	return mPoiImages;
    }
    
    public List<Fragment> getMainSlideshowFragments() {
        List<Fragment> slideshowFragments = new ArrayList<>();
        for (Mmobject poiImage : mPoiImages) {
            slideshowFragments.add(SlideshowPagerFragment.newInstance(poiImage.getUrl(), poiImage.getCopyright()));
        }

        return slideshowFragments;
    }

    /**
     * Non-picture objects such as videos are skipped, so a list of three objects of which one is a
     * video yields two pages.
     */
    public List<Fragment> getSlideshowFragmentsFormMMObjects(List<Mmobject> mmObjectList) {
        List<Fragment> slideshowFragments = new ArrayList<>();
        for (Mmobject poiImage : mmObjectList) {
        	// type 0 marks a picture
        	if (poiImage.getType() == 0)
        		slideshowFragments.add(SlideshowPagerFragment.newInstance(poiImage.getUrl(), poiImage.getCopyright()));
        }

        return slideshowFragments;
    }

    private void getAllMMObjects() {
        // Clearing first keeps a repeated load from appending duplicates.
        mListMMObjects.clear();
        MmobjectDao mmobjectsDataSource = new MmobjectDao(mParentContext);
        mmobjectsDataSource.open();
        mListMMObjects.addAll(mmobjectsDataSource.getAllMMObjectsByPoiId(mPoi.getId()));
        mmobjectsDataSource.close();
    }

    private void getAllSections() {
        mListSections.clear();
        SectionDao sectionsDataSource = new SectionDao(mParentContext);
        sectionsDataSource.open();
        mListSections.addAll(sectionsDataSource.getAllSectionsByPoiId(mPoi.getId()));
        sectionsDataSource.close();
    }

    private void createSectionMMObjectsAssociation() {
        mPoiImages.clear();
        mMapSectionMMObjects.clear();
        for (Mmobject currentMMObject : mListMMObjects) {
            int sectionId = currentMMObject.getSectionId();
            // Section ids of 0 or below mean the object belongs to the POI itself; among those
            // only pictures are kept and other types are dropped.
            if (currentMMObject.getSectionId() > 0) {
                if (mMapSectionMMObjects.containsKey(sectionId)) {
                    mMapSectionMMObjects.get(sectionId).add(currentMMObject);
                } else {
                    ArrayList<Mmobject> newListValues = new ArrayList<>();
                    newListValues.add(currentMMObject);
                    mMapSectionMMObjects.put(sectionId, newListValues);
                }
            } else {
            	if (currentMMObject.getType() == 0)
            		mPoiImages.add(currentMMObject);
            }
        }
    }

    public void inflateSectionsView() {
        for (Section currentSection : mListSections) {
            ArrayList<Mmobject> mmobjectsForCurrentSection = mMapSectionMMObjects.get(currentSection.getId());
            if (mmobjectsForCurrentSection != null) {
                // Two or more objects always give a slideshow, and any videos among them are
                // filtered out there. With exactly one object, type 0 selects the image layout and
                // any other type selects the YouTube layout. get(0) cannot fail because a list is
                // only ever created with a first element.
                if (mmobjectsForCurrentSection.size() > 1) {
                    inflateImageSlideshowSectionView(currentSection, mmobjectsForCurrentSection);
                } else {
                    if (mmobjectsForCurrentSection.get(0).getType() == 0) {
                        inflateImageSectionView(currentSection, mmobjectsForCurrentSection.get(0));
                    } else {
                    	inflateYouTubeSectionView(currentSection, mmobjectsForCurrentSection.get(0));
                    }
                }
            } else {
                inflateTextSectionView(currentSection);
            }
        }
    }

    private void inflateImageSlideshowSectionView(Section section, List<Mmobject> sectionMediaObjectList) {
        // Inflated without attaching so layout params come from the parent, then added explicitly
        // at the end; sections appear in the root view in the order inflateSectionsView visits
        // them.
        View sectionView = mInflater.inflate(R.layout.poi_detail_section_with_slideshow, mParentRootView, false);

        TextView poiSectionTitle = sectionView.findViewById(R.id.poiSectionTitle);
        TextView poiSectionDescription = sectionView.findViewById(R.id.poiSectionDescription);
        TextView poiSectionCopyright = sectionView.findViewById(R.id.poiSectionCopyright);

        ViewPager poiSlideshow = sectionView.findViewById(R.id.slideshowPager);
        // Each pager needs its own id: page fragments are attached to the first view with their
        // pager's id.
        poiSlideshow.setId(ViewCompat.generateViewId());
        CircleIndicator poiSlideshowIndicator = sectionView.findViewById(R.id.slideshowIndicator);

        poiSectionTitle.setText(section.getLocalizedTitle(mLocale));

        poiSectionDescription.setText(section.getLocalizedDescription(mLocale));

        List<Fragment> slideshowFragments = new ArrayList<>();

        slideshowFragments.addAll(getSlideshowFragmentsFormMMObjects(sectionMediaObjectList));

        SignForSocialAdapter poiSlideshowAdapter = new SignForSocialAdapter(mFragmentManager, slideshowFragments);
        poiSlideshow.setAdapter(poiSlideshowAdapter);
        // The dot indicator is bound only when there is more than one page, so a single picture
        // shows without dots.
        if (slideshowFragments.size() > 1) {
            poiSlideshowIndicator.setViewPager(poiSlideshow);
        }

        poiSectionCopyright.setText(section.getLocalizedCopyright(mLocale));

        mParentRootView.addView(sectionView);
    }

    private void inflateTextSectionView(Section section) {
        // Reuses the single-image layout but never touches its image view; only the three texts
        // are filled.
        View sectionView = mInflater.inflate(R.layout.poi_detail_section_with_image, mParentRootView, false);

        TextView poiSectionTitle = sectionView.findViewById(R.id.poiSectionTitle);
        TextView poiSectionDescription = sectionView.findViewById(R.id.poiSectionDescription);
        TextView poiSectionCopyright = sectionView.findViewById(R.id.poiSectionCopyright);

        poiSectionTitle.setText(section.getLocalizedTitle(mLocale));
        poiSectionDescription.setText(section.getLocalizedDescription(mLocale));
        poiSectionCopyright.setText(section.getLocalizedCopyright(mLocale));

        mParentRootView.addView(sectionView);

    }

    private void inflateImageSectionView(Section section, Mmobject currentSectionMMObject) {

        View sectionView = mInflater.inflate(R.layout.poi_detail_section_with_image, mParentRootView, false);

        TextView poiSectionTitle = sectionView.findViewById(R.id.poiSectionTitle);
        TextView poiSectionDescription = sectionView.findViewById(R.id.poiSectionDescription);
        TextView poiSectionCopyright = sectionView.findViewById(R.id.poiSectionCopyright);
        NetworkImageView poiSectionImage = sectionView.findViewById(R.id.poiSectionImage);

        poiSectionTitle.setText(section.getLocalizedTitle(mLocale));
        poiSectionDescription.setText(section.getLocalizedDescription(mLocale));

        // The object's url holds only a file name, which is wrapped with a fixed media base path
        // and a .jpg suffix, so "cathedral" becomes the base path followed by "cathedral.jpg",
        // loaded through the shared image loader.
        String sectionImageURL = "http://media.example:10280/media/images/poi_pictures/" + currentSectionMMObject.getUrl() + ".jpg";
        poiSectionImage.setImageUrl(sectionImageURL, mImageLoader);
        poiSectionImage.setVisibility(View.VISIBLE);
        
        poiSectionCopyright.setText(section.getLocalizedCopyright(mLocale)+ "\n" +  currentSectionMMObject.getCopyright());

        mParentRootView.addView(sectionView);
    }

    private void inflateYouTubeSectionView(Section section, Mmobject currentSectionMMObject) {
        View sectionView = mInflater.inflate(R.layout.poi_detail_section_with_youtube_video, mParentRootView, false);

        TextView poiSectionTitle = sectionView.findViewById(R.id.poiSectionTitle);
        TextView poiSectionDescription = sectionView.findViewById(R.id.poiSectionDescription);
        TextView poiSectionCopyright = sectionView.findViewById(R.id.poiSectionCopyright);
        FrameLayout poiYouTubeVideoSectionPlayer = sectionView.findViewById(R.id.poiYoutubeMMObject);

        poiSectionTitle.setText(section.getLocalizedTitle(mLocale));
        poiSectionDescription.setText(section.getLocalizedDescription(mLocale));
        // The container takes the media object's id so the fragment transaction below can target
        // it; each video section gets its own container id as long as object ids differ.
        poiYouTubeVideoSectionPlayer.setId(currentSectionMMObject.getId());
        try {
            // The video id is everything after the first '=', so "watch?v=abc123" yields "abc123";
            // with no '=' indexOf returns -1 and the whole url is kept. Surrounding spaces are
            // trimmed before the fragment is created.
            String youtubeVideo = currentSectionMMObject.getUrl().substring(
                    currentSectionMMObject.getUrl().indexOf("=") + 1, currentSectionMMObject.getUrl().length());
            YouTubeVideoFragment youTubeFragment = YouTubeVideoFragment.newInstance(youtubeVideo.trim());
            // commit() only schedules the transaction, so the section view is added to the root
            // view below before the fragment is attached to its container.
            mFragmentManager.beginTransaction().add(poiYouTubeVideoSectionPlayer.getId(), youTubeFragment).commit();
        } catch (IndexOutOfBoundsException e) {

        }
        poiSectionCopyright.setText(section.getLocalizedCopyright(mLocale)+ "\n" + currentSectionMMObject.getCopyright());

        Pattern sherazadePatternLink = Pattern.compile("app Sherazade");
        Linkify.TransformFilter urlSherazadeFilter = new Linkify.TransformFilter() {
            @Override
            public final String transformUrl(final Matcher match, String url) {
                return "http://www.partner-app.example/theapp/";
            }
        };

        Linkify.addLinks(poiSectionCopyright, sherazadePatternLink, "", null, urlSherazadeFilter);

        mParentRootView.addView(sectionView);
    }
}
