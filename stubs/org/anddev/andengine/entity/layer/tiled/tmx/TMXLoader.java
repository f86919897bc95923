/*
 * Stand-in for the TMX loader of the game's modified AndEngine. It parses a TMX asset with SAX:
 * the map, its tilesets (each a texture of the image's size, loaded by the texture manager), tileset
 * tile properties, layers with their properties, and layer data in CSV, the one encoding this
 * game's maps use. Layers and tiles come from the TMX factory; a tile whose tileset entry has
 * properties is reported to the listener. A file can also be loaded into an existing map, whose
 * columns and rows then become the file's.
 */
package org.anddev.andengine.entity.layer.tiled.tmx;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.anddev.andengine.entity.layer.tiled.tmx.util.exception.TMXLoadException;
import org.anddev.andengine.opengl.texture.Texture;
import org.anddev.andengine.opengl.texture.TextureManager;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TMXLoader {
	private final Context mContext;
	private final TextureManager mTextureManager;
	private final TextureOptions mTextureOptions;
	private final ITMXTilePropertiesListener mTMXTilePropertyListener;
	private TMXFactory mTMXFactory;

	public TMXLoader(final Context pContext, final TextureManager pTextureManager, final TextureOptions pTextureOptions, final ITMXTilePropertiesListener pTMXTilePropertyListener) {
		this.mContext = pContext;
		this.mTextureManager = pTextureManager;
		this.mTextureOptions = pTextureOptions;
		this.mTMXTilePropertyListener = pTMXTilePropertyListener;
	}

	public void setTMXFactory(final TMXFactory pTMXFactory) {
		this.mTMXFactory = pTMXFactory;
	}

	public TMXTiledMap loadFromAsset(final Context pContext, final String pAssetPath) throws TMXLoadException {
		return this.loadFromAsset(null, pContext, pAssetPath);
	}

	public TMXTiledMap loadFromAsset(final TMXTiledMap pTMXTiledMap, final Context pContext, final String pAssetPath) throws TMXLoadException {
		final TMXParser tmxParser = new TMXParser(pTMXTiledMap);
		try {
			final InputStream in = pContext.getAssets().open(pAssetPath);
			try {
				SAXParserFactory.newInstance().newSAXParser().parse(in, tmxParser);
			} finally {
				in.close();
			}
		} catch (final IOException e) {
			throw new TMXLoadException("Could not read " + pAssetPath, e);
		} catch (final SAXException e) {
			throw new TMXLoadException("Could not parse " + pAssetPath, e);
		} catch (final ParserConfigurationException e) {
			throw new TMXLoadException("Could not parse " + pAssetPath, e);
		}
		return tmxParser.mTMXTiledMap;
	}

	private class TMXParser extends DefaultHandler {
		private TMXTiledMap mTMXTiledMap;
		private final HashMap<Integer, TMXProperties<TMXTileProperty>> mTileProperties = new HashMap<Integer, TMXProperties<TMXTileProperty>>();

		private int mFirstGlobalTileID;
		private int mTileSetTileWidth;
		private int mTileSetTileHeight;
		private int mTileSetTileGlobalTileID = -1;
		private TMXLayer mTMXLayer;
		private StringBuilder mData;

		TMXParser(final TMXTiledMap pTMXTiledMap) {
			this.mTMXTiledMap = pTMXTiledMap;
		}

		@Override
		public void startElement(final String pURI, final String pLocalName, final String pQualifiedName, final Attributes pAttributes) throws SAXException {
			if(pQualifiedName.equals("map")) {
				final int tileColumns = this.readInt(pAttributes, "width");
				final int tileRows = this.readInt(pAttributes, "height");
				if(this.mTMXTiledMap == null) {
					this.mTMXTiledMap = new TMXTiledMap(tileColumns, tileRows, this.readInt(pAttributes, "tilewidth"), this.readInt(pAttributes, "tileheight"));
				} else {
					this.mTMXTiledMap.setTileColumnsAndRows(tileColumns, tileRows);
				}
			} else if(pQualifiedName.equals("tileset")) {
				// Spacing, margin and an external tileset source are not read here, unlike
				// AndEngine's loader, so tiles are cut edge to edge from the image.
				this.mFirstGlobalTileID = this.readInt(pAttributes, "firstgid");
				this.mTileSetTileWidth = this.readInt(pAttributes, "tilewidth");
				this.mTileSetTileHeight = this.readInt(pAttributes, "tileheight");
			} else if(pQualifiedName.equals("image")) {
				// Only the image's width and height are read, so the texture stays without pixels;
				// AndEngine's loader fills it from the image file named by the source attribute.
				final Texture texture = new Texture(this.readInt(pAttributes, "width"), this.readInt(pAttributes, "height"), TMXLoader.this.mTextureOptions);
				TMXLoader.this.mTextureManager.loadTexture(texture);
				this.mTMXTiledMap.addTileSet(this.mFirstGlobalTileID, this.mTileSetTileWidth, this.mTileSetTileHeight, texture);
			} else if(pQualifiedName.equals("tile")) {
				this.mTileSetTileGlobalTileID = this.mFirstGlobalTileID + this.readInt(pAttributes, "id");
			} else if(pQualifiedName.equals("layer")) {
				this.mTMXLayer = TMXLoader.this.mTMXFactory.createTMXLayer(this.mTMXTiledMap, pAttributes);
				this.mTMXTiledMap.getTMXLayers().add(this.mTMXLayer);
			} else if(pQualifiedName.equals("property")) {
				if(this.mTMXLayer != null) {
					this.mTMXLayer.addTMXLayerProperty(new TMXLayerProperty(pAttributes));
				} else if(this.mTileSetTileGlobalTileID != -1) {
					TMXProperties<TMXTileProperty> tileProperties = this.mTileProperties.get(this.mTileSetTileGlobalTileID);
					if(tileProperties == null) {
						tileProperties = new TMXProperties<TMXTileProperty>();
						this.mTileProperties.put(this.mTileSetTileGlobalTileID, tileProperties);
					}
					tileProperties.add(new TMXTileProperty(pAttributes));
				}
			} else if(pQualifiedName.equals("data")) {
				final String encoding = pAttributes.getValue("encoding");
				// Any encoding but csv fails the parse in this stub; AndEngine's loader reads
				// base64 layer data, plain or gzip- or zlib-compressed.
				if(!"csv".equals(encoding)) {
					throw new SAXException("Unsupported layer data encoding: " + encoding);
				}
				this.mData = new StringBuilder();
			}
		}

		@Override
		public void characters(final char[] pCharacters, final int pStart, final int pLength) {
			if(this.mData != null) {
				this.mData.append(pCharacters, pStart, pLength);
			}
		}

		@Override
		public void endElement(final String pURI, final String pLocalName, final String pQualifiedName) throws SAXException {
			if(pQualifiedName.equals("tile")) {
				this.mTileSetTileGlobalTileID = -1;
			} else if(pQualifiedName.equals("layer")) {
				if(this.mTMXLayer.getTilesAdded() != this.mTMXLayer.mTileColumns * this.mTMXLayer.mTileRows) {
					throw new SAXException("Layer data does not fill the layer.");
				}
				this.mTMXLayer = null;
			} else if(pQualifiedName.equals("data")) {
				for(final String value : this.mData.toString().split(",")) {
					if(value.trim().length() == 0) {
						continue;
					}
					final int globalTileID;
					try {
						globalTileID = Integer.parseInt(value.trim());
					} catch (final NumberFormatException e) {
						throw new SAXException("Bad tile id: " + value.trim());
					}
					final TMXTile tmxTile = this.mTMXLayer.addTMXTile(globalTileID);
					if(tmxTile == null) {
						throw new SAXException("Layer data overfills the layer.");
					}
					final TMXProperties<TMXTileProperty> tileProperties = this.mTileProperties.get(globalTileID);
					if(tileProperties != null && TMXLoader.this.mTMXTilePropertyListener != null) {
						TMXLoader.this.mTMXTilePropertyListener.onTMXTileWithPropertiesCreated(this.mTMXTiledMap, this.mTMXLayer, tmxTile, tileProperties);
					}
				}
				this.mData = null;
			}
		}

		private int readInt(final Attributes pAttributes, final String pName) throws SAXException {
			try {
				return Integer.parseInt(pAttributes.getValue(pName));
			} catch (final NumberFormatException e) {
				throw new SAXException("Bad or missing attribute: " + pName);
			}
		}
	}

	public static interface ITMXTilePropertiesListener {
		public void onTMXTileWithPropertiesCreated(final TMXTiledMap pTMXTiledMap, final TMXLayer pTMXLayer, final TMXTile pTMXTile, final TMXProperties<TMXTileProperty> pTMXTileProperties);
	}
}
