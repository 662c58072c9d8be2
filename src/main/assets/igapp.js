// The page's way to the app: window.IgApp posts the bridge's JSON messages through IgAppPort
// (web message listener) or IgAppNative (JavaScript interface), whichever the page has.
(function () {
  if (window.IgApp) return;
  function post(message) {
    var target = window.IgAppPort || window.IgAppNative;
    if (target) target.postMessage(JSON.stringify(message));
  }
  window.IgApp = {
    version: "__VERSION__",
    share: function (title, text, url) { post({type: "share", title: title, text: text, url: url}); },
    keepScreenOn: function (on) { post({type: "keepScreenOn", on: !!on}); },
    theme: function (dark) { post({type: "theme", dark: !!dark}); },
    about: function () { post({type: "about"}); },
    remind: function (at, title, text, url) { post({type: "remind", at: at, title: title, text: text, url: url}); }
  };
})();
