// Placeholder: the downloader's own script is not part of this source.
Ti.API.info('downloader_service tick');
