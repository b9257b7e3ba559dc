// Sector map of the SOS Ronda page, on OpenLayers 2. The app sets ax, lx and rx and calls
// atulocation(xpos), fenceFilter() and geolocate.deactivate()/activate() through javascript: URLs.

var ax = '';          // sector filter: names of the sectors shown, comma-separated; all when empty
var lx = 'pt_BR';     // language code, for OpenLayers' texts
var rx = 20 * 60000;  // delay between reloads of the sector areas, in ms

var map, areas, position, geolocate;

OpenLayers.Lang['pt-BR'] = OpenLayers.Util.applyDefaults({
    sosSector: 'Você está no setor ${name}', sosOutside: 'Você está fora dos setores de ronda'}, OpenLayers.Lang['pt-BR']);
OpenLayers.Lang.en = OpenLayers.Util.applyDefaults({
    sosSector: 'You are in sector ${name}', sosOutside: 'You are outside the patrol sectors'}, OpenLayers.Lang.en);
OpenLayers.Lang.es = OpenLayers.Util.applyDefaults({
    sosSector: 'Usted está en el sector ${name}', sosOutside: 'Usted está fuera de los sectores de ronda'}, OpenLayers.Lang.es);

function init() {
    map = new OpenLayers.Map('map', {
        theme: null,
        projection: 'EPSG:3857',
        units: 'm',
        maxExtent: new OpenLayers.Bounds(-20037508.34, -20037508.34, 20037508.34, 20037508.34),
        maxResolution: 156543.0339,
        numZoomLevels: 20,
        controls: [new OpenLayers.Control.Navigation(), new OpenLayers.Control.Zoom()]
    });
    areas = new OpenLayers.Layer.Vector('Setores', {
        projection: new OpenLayers.Projection('EPSG:4326'),
        strategies: [new OpenLayers.Strategy.Fixed()],
        protocol: new OpenLayers.Protocol.HTTP({url: 'data/areas.geojson', format: new OpenLayers.Format.GeoJSON()}),
        styleMap: new OpenLayers.StyleMap({fillColor: '#1565C0', fillOpacity: 0.2, strokeColor: '#0D47A1', label: '${name}'})
    });
    position = new OpenLayers.Layer.Vector('Posição');
    map.addLayers([new OpenLayers.Layer('Base', {isBaseLayer: true}), areas, position]);
    map.zoomToMaxExtent();
    // The first load of the areas shows them, then locates the user in them
    areas.events.register('loadend', null, function () {
        if (!position.features.length && areas.features.length) {
            map.zoomToExtent(areas.getDataExtent());
        }
        fenceFilter();
        if (!geolocate.active) {
            geolocate.activate();
        }
    });

    geolocate = new OpenLayers.Control.Geolocate({
        bind: false,
        geolocationOptions: {enableHighAccuracy: true, maximumAge: 0, timeout: 20000}
    });
    geolocate.events.register('locationupdated', null, atulocation);
    map.addControl(geolocate);

    setTimeout(reloadAreas, rx);
}

function reloadAreas() {
    areas.refresh({force: true});
    setTimeout(reloadAreas, rx);
}

// xpos.point: the position in EPSG:3857; xpos.position.coords: latitude, longitude, accuracy...
function atulocation(xpos) {
    var point = xpos.point;
    position.removeAllFeatures();
    position.addFeatures([new OpenLayers.Feature.Vector(point, {},
        {pointRadius: 8, fillColor: '#C62828', fillOpacity: 1, strokeColor: '#FFFFFF'})]);
    map.setCenter(new OpenLayers.LonLat(point.x, point.y), 14);

    var sector = null;
    for (var i = 0; i < areas.features.length; i++) {
        if (areas.features[i].geometry.intersects(point)) {
            sector = areas.features[i].attributes.name;
        }
    }
    tell(sector ? 'sosSector' : 'sosOutside', {name: sector});
}

// Shows only the sectors named in ax, all of them when ax is empty
function fenceFilter() {
    var list = OpenLayers.String.trim(ax);
    var names = list ? list.split(/\s*,\s*/) : null;
    for (var i = 0; i < areas.features.length; i++) {
        var feature = areas.features[i];
        var shown = !names || OpenLayers.Util.indexOf(names, feature.attributes.name) >= 0;
        feature.style = shown ? null : {display: 'none'};
    }
    areas.redraw();
}

// Shows a text in the language lx, and as a toast in the app
function tell(key, context) {
    OpenLayers.Lang.setCode(lx.replace('_', '-'));
    var text = OpenLayers.i18n(key, context);
    document.getElementById('info').textContent = text;
    if (window.Android) {
        Android.showToast(text);
    }
}
